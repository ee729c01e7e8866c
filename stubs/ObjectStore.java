// Stand-in support (stubs/): reads objects.txt, the one data store that the web stand-in and the
// module stand-ins share. Not part of the program.
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class ObjectStore {
	String number = "", designation = "";
	double epoch, h, diameter, moid;
	double[] elements = new double[6];
	final List<String> obs = new ArrayList<>();
	final List<String[]> approaches = new ArrayList<>(), impactors = new ArrayList<>();

	/** The store file: -Dstore=..., else objects.txt in the working directory. */
	static List<ObjectStore> all() throws IOException {
		List<ObjectStore> list = new ArrayList<>();
		ObjectStore o = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("store", "objects.txt")))) {
			String key = line.contains(" ") ? line.substring(0, line.indexOf(' ')) : line;
			String value = line.substring(key.length()).trim();
			switch (key) {
			case "object": o = new ObjectStore(); break;
			case "end": list.add(o); break;
			case "number": o.number = value; break;
			case "designation": o.designation = value; break;
			case "epoch": o.epoch = Double.parseDouble(value); break;
			case "H": o.h = value.isEmpty() ? 0 : Double.parseDouble(value); break;
			case "diameter": o.diameter = value.isEmpty() ? 0 : Double.parseDouble(value); break;
			case "moid": o.moid = Double.parseDouble(value); break;
			case "elements":
				String[] t = value.split("\\s+");
				for (int i = 0; i < 6; i++) o.elements[i] = Double.parseDouble(t[i]);
				break;
			case "obs": o.obs.add(line.substring(4)); break;
			case "approach": o.approaches.add(value.split("\\s+")); break;
			case "impactor": o.impactors.add(value.split("\\s+")); break;
			default: break;
			}
		}
		return list;
	}

	/** The record for an id as any service writes it ("2004 MN4", "2004MN4", "2004_MN4", "99942", "p/2010a2"), or null. */
	static ObjectStore find(String id) throws IOException {
		String k = key(id);
		for (ObjectStore o : all()) {
			if (!k.isEmpty() && (k.equals(key(o.number)) || k.equals(key(o.designation)))) return o;
		}
		return null;
	}

	static String key(String id) {
		return id.toLowerCase().replaceAll("[\\s_+/]", "");
	}

	String name() {
		return number.isEmpty() ? designation : number;
	}

	boolean isRadar(String line) {
		return Character.toUpperCase(line.charAt(14)) == 'R';
	}

	/** Radar measurements of the R/r pairs: [delay, Doppler]. */
	int[] radarCounts() {
		int[] n = new int[2];
		for (String l : obs) {
			if (l.charAt(14) == 'R') {
				if (!l.substring(32, 47).trim().isEmpty()) n[0]++;
				if (!l.substring(47, 62).trim().isEmpty()) n[1]++;
			}
		}
		return n;
	}

	int opticalCount() {
		int n = 0;
		for (String l : obs) if (!isRadar(l)) n++;
		return n;
	}

	/** Equinoctial a h k p q lambda (lambda in radians) from the Keplerian elements. */
	double[] equinoctial() {
		double a = elements[0], e = elements[1], i = Math.toRadians(elements[2]);
		double node = Math.toRadians(elements[3]), peri = Math.toRadians(elements[4]), m = Math.toRadians(elements[5]);
		double t = Math.tan(i / 2);
		double lambda = (m + peri + node) % (2 * Math.PI);
		return new double[] {a, e * Math.sin(peri + node), e * Math.cos(peri + node), t * Math.sin(node), t * Math.cos(node), lambda};
	}

	static final LocalDateTime JD0 = LocalDateTime.of(1970, 1, 1, 0, 0);
	static final double JD1970 = 2440587.5;

	static double jd(LocalDateTime t) {
		return JD1970 + java.time.Duration.between(JD0, t).toMillis() / 86400000.0;
	}

	static LocalDateTime date(double jd) {
		return JD0.plusNanos(Math.round((jd - JD1970) * 86400e9));
	}

	/** "dd-MM-yyyy HH:mm:ss.SSSS", the program's date layout. */
	static String format(LocalDateTime t) {
		return t.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss.SSSS"));
	}

	static LocalDateTime parse(String date, String time) {
		return LocalDateTime.parse(date + " " + time, DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss.SSSS"));
	}

	/** The date of an MPC 80-column line, columns 16-32: "2004 06 19.29478". */
	static double obsJd(String line) {
		double day = Double.parseDouble(line.substring(23, 32).trim());
		LocalDateTime t = LocalDateTime.of(Integer.parseInt(line.substring(15, 19)), Integer.parseInt(line.substring(20, 22)), 1, 0, 0);
		return jd(t) + day - 1;
	}
}
