// Stand-in (stubs/) for the module executables NEOPROP_MOID, NEOPROP_prop_fast and
// NEOPROP_prop_complete, scientific programs that can't be had here. It takes their arguments,
// reads the scenario's input, prints a log line by line and writes the output files that the
// program's Report reads. No orbit determination or propagation is computed: the observations are
// counted, the epoch is that of the last observation, and the orbit, MOID, close approaches and
// impactors are the stored ones of objects.txt. An optical line with 'X' in column 14 counts as
// discarded.
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ModuleStandIn {
	static final double AU_KM = 149597870.691;

	public static void main(String[] args) throws Exception {
		Locale.setDefault(Locale.ROOT);
		try {
			if ("moid".equals(args[0])) moid(Arrays.copyOfRange(args, 1, args.length));
			else propagate(args[0], args[1], args[2]);
		} catch (IllegalStateException e) {
			System.err.println(e.getMessage());
			System.exit(2);
		}
	}

	static void log(String line) throws InterruptedException {
		System.out.println(line);
		System.out.flush();
		Thread.sleep(40);
	}

	static Path input(String folder, String id, String ext) {
		Path p = Paths.get(folder, "input", id + ext);
		if (!Files.isReadable(p)) throw new IllegalStateException("Input file not found: " + p);
		return p;
	}

	static String setting(Path conf, String key, String fallback) throws IOException {
		for (String line : Files.readAllLines(conf)) {
			String l = line.replace(" ", "");
			if (l.startsWith(key + "=")) return l.substring(key.length() + 1);
		}
		return fallback;
	}

	static ObjectStore record(String id) throws IOException {
		ObjectStore o = ObjectStore.find(id);
		if (o == null) throw new IllegalStateException("No orbit data for object " + id);
		return o;
	}

	static List<String> lines(Path p) throws IOException {
		List<String> l = new ArrayList<>();
		for (String s : Files.readAllLines(p)) if (!s.trim().isEmpty()) l.add(s);
		return l;
	}

	/** Arguments: folder, ID, compute VAs, final epoch JD, mono core. */
	static void moid(String[] a) throws Exception {
		String folder = a[0], id = a[1];
		boolean vas = Boolean.parseBoolean(a[2]);
		Path obsFile = input(folder, id, ".obs"), conf = input(folder, id, ".conf");
		Path radFile = Paths.get(folder, "input", id + ".rad");
		log("NEOPROP_MOID (stand-in) for " + id + " in " + folder);
		log("Threads: " + (Boolean.parseBoolean(a[4]) ? 1 : Runtime.getRuntime().availableProcessors()));
		List<String> obs = lines(obsFile);
		List<String> rad = Files.exists(radFile) ? lines(radFile) : new ArrayList<>();
		if (obs.isEmpty()) throw new IllegalStateException("No observations in " + obsFile);
		double epoch = 0;
		int discarded = 0;
		for (String o : obs) {
			epoch = Math.max(epoch, ObjectStore.obsJd(o));
			if (o.charAt(13) == 'X') discarded++;
		}
		log("Optical observations: " + obs.size() + " (" + discarded + " discarded)");
		log("Radar observations: " + rad.size());
		ObjectStore o = record(id);
		log("Orbit epoch (last observation): JD " + epoch + " TDB");
		Path out = Files.createDirectories(Paths.get(folder, "output"));

		try (PrintWriter w = new PrintWriter(out.resolve(id + ".data").toFile())) {
			w.println("Observations of " + id + " (1 used, 0 discarded)");
			for (String l : obs) w.println(id + " " + l.substring(15).trim() + " " + (l.charAt(13) == 'X' ? 0 : 1));
			w.println("Radar observations -----------------------------");
			for (String l : rad) w.println(id + " " + l.trim() + " 1");
		}
		double[] q = o.equinoctial();
		try (PrintWriter w = new PrintWriter(out.resolve(id + ".equ").toFile())) {
			w.println("Equinoctial elements of " + id + ": a h k p q lambda[rad]");
			w.println("JD " + epoch + " TDB");
			w.printf("EQU %.10f %.10f %.10f %.10f %.10f %.10f%n", q[0], q[1], q[2], q[3], q[4], q[5]);
		}
		double[] k = o.elements;
		try (PrintWriter w = new PrintWriter(out.resolve(id + ".ci").toFile())) {
			w.println("Keplerian elements of " + id + ": a e i node peri M");
			w.println(epoch + " TDB");
			w.printf("%.10f %.10f %.8f %.8f %.8f %.8f%n", k[0], k[1], k[2], k[3], k[4], k[5]);
			w.println("Earth MOID [AU]");
			w.printf("%.10f%n", o.moid);
		}
		log(String.format("MOID: %.6f AU", o.moid));
		if (vas) {
			int n = Integer.parseInt(setting(conf, "va.number", "0"));
			log("Virtual asteroids: " + n + " up to JD " + a[3]);
			try (PrintWriter w = new PrintWriter(out.resolve(id + ".va").toFile())) {
				for (int i = 1; i <= n; i++) {
					// Each virtual asteroid is written with the same stored nominal elements, so
					// all n lines are equal. Virtual asteroids are by definition sampled from the
					// orbit's uncertainty region, so real ones differ from each other.
					w.printf("VA%d %.10f %.10f %.8f %.8f %.8f %.8f%n", i, k[0], k[1], k[2], k[3], k[4], k[5]);
					log("VA " + i + " of " + n);
				}
			}
		}
		log("NEOPROP_MOID finished");
	}

	static String tag(String xml, String name) {
		int i = xml.indexOf("<" + name + ">");
		return i < 0 ? null : xml.substring(i + name.length() + 2, xml.indexOf("</" + name + ">", i)).trim();
	}

	/** Arguments: folder, ID; the final epoch and its time standard come from input/ID.xml. */
	static void propagate(String mode, String folder, String id) throws Exception {
		String xml = new String(Files.readAllBytes(input(folder, id, ".xml")));
		Path conf = input(folder, id, ".conf");
		log("NEOPROP_prop_" + mode + " (stand-in) for " + id + " in " + folder);
		double end;
		if (tag(xml, "Julian_Date") != null) {
			end = Double.parseDouble(tag(xml, "Julian_Date"));
		} else {
			double s = Double.parseDouble(tag(xml, "Second"));
			end = ObjectStore.jd(LocalDateTime.of(Integer.parseInt(tag(xml, "Year")), Integer.parseInt(tag(xml, "Month")),
					Integer.parseInt(tag(xml, "Day")), Integer.parseInt(tag(xml, "Hour")), Integer.parseInt(tag(xml, "Minute")))) + s / 86400;
		}
		log("Final epoch: JD " + end + " " + tag(xml, "Time_Standard"));
		Path equ = Paths.get(folder, "output", id + ".equ");
		double start = 0;
		if (Files.exists(equ)) {
			start = Double.parseDouble(Files.readAllLines(equ).get(1).substring(3).trim().split(" ")[0]);
		} else {
			for (String o : lines(input(folder, id, ".obs"))) start = Math.max(start, ObjectStore.obsJd(o));
		}
		log("Initial epoch: JD " + start);
		ObjectStore o = record(id);
		double limit = Double.parseDouble(setting(conf, "ca.max_distance", "0.05"));
		Path out = Files.createDirectories(Paths.get(folder, "output"));
		double step = "fast".equals(mode) ? 365.25 : 182.625;
		try (PrintWriter w = new PrintWriter(out.resolve(id + "_nominal_trajectory_" + mode + ".txt").toFile())) {
			w.println("JD(TDB) a e i node peri M (stored elements)");
			for (double t = start; t < end + step; t += step) {
				double jd = Math.min(t, end);
				w.printf("%.6f %s%n", jd, Arrays.toString(o.elements).replaceAll("[\\[\\],]", ""));
				log("Step JD " + jd);
			}
		}
		LocalDateTime from = ObjectStore.date(start), to = ObjectStore.date(end);
		List<String[]> approaches = new ArrayList<>(), impactors = new ArrayList<>();
		for (String[] c : o.approaches) if (inside(c, from, to) && Double.parseDouble(c[2]) < limit) approaches.add(c);
		for (String[] c : o.impactors) if (inside(c, from, to) && "complete".equals(mode)) impactors.add(c);
		try (PrintWriter w = new PrintWriter(out.resolve(id + "_close_approaches_" + mode + ".txt").toFile())) {
			w.println("Close approaches of " + id + " (" + mode + " dynamical model)");
			w.println("Time period of analysis: " + ObjectStore.format(from) + " - " + ObjectStore.format(to));
			w.println("Minimum recorded close approach distance: " + limit + " AU");
			w.println();
			w.println("Nominal close approaches");
			for (String[] c : approaches) {
				w.printf("%s %s TDB  distance: %.3f km  to %s%n", c[0], c[1], Double.parseDouble(c[2]) * AU_KM, c[3]);
			}
			w.println();
			if ("complete".equals(mode)) {
				w.println("Earth impactors");
				for (String[] c : impactors) w.printf("%s %s TDB  distance: %s km  to Earth%n", c[0], c[1], c[2]);
				w.println();
				for (int i = 0; i < impactors.size(); i++) {
					w.println("Risk assessment #" + (i + 1));
					w.println("Impact probability: " + impactors.get(i)[3] + " [-]");
					w.println("Palermo scale: " + impactors.get(i)[4]);
					w.println("Torino scale: " + impactors.get(i)[5]);
				}
			}
		}
		log("Close approaches: " + approaches.size() + ", Earth impactors: " + impactors.size());
		log("NEOPROP_prop_" + mode + " finished");
	}

	static boolean inside(String[] c, LocalDateTime from, LocalDateTime to) {
		LocalDateTime t = ObjectStore.parse(c[0], c[1]);
		return t.isAfter(from) && t.isBefore(to);
	}
}
