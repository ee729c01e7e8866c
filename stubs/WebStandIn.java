// Stand-in (stubs/) for the web services the program reads, which can't be reached here: MPC
// (object page, observation files, observatory codes), NEODyS (epoch files, summary, risk and close
// approach pages), JPL SBDB and Sentry, and the library files of Update libraries (Lowell, USNO,
// IERS). One HTTP server on 127.0.0.1 that the program's JVM uses as its HTTP and FTP proxy, so the
// program's own URLs arrive here as absolute URIs. Every page is rendered from objects.txt; an
// unknown object is answered as the services answer it (404, "NEA not found", "Error Condition").
// The library files are small made-up files, not copies of the real ones.
// Usage: java WebStandIn [port]; prints the port it listens on as its first line.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class WebStandIn {
	static final double EARTH_RADIUS_KM = 6378.1363;

	public static void main(String[] args) throws IOException {
		Locale.setDefault(Locale.ROOT);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
		server.createContext("/", WebStandIn::handle);
		server.start();
		System.out.println(server.getAddress().getPort());
		System.out.flush();
	}

	static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() == null ? "" : uri.getHost();
		String path = uri.getPath() == null ? "" : uri.getPath();
		String query = uri.getRawQuery() == null ? "" : URLDecoder.decode(uri.getRawQuery(), "UTF-8");
		System.out.println(ex.getRequestMethod() + " " + uri);
		try {
			byte[] body = page(host, path, query);
			if (body == null) {
				send(ex, 404, "<html><body>404 Not Found</body></html>\n".getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("astorb.dat.gz")) {
				slow(ex, body);
			} else {
				send(ex, 200, body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The asteroid database is sent in pieces over about two seconds, as a large file would be. */
	static void slow(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			int piece = Math.max(1, body.length / 10);
			for (int i = 0; i < body.length; i += piece) {
				out.write(body, i, Math.min(piece, body.length - i));
				out.flush();
				Thread.sleep(200);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static String param(String query, String name) {
		for (String p : query.split("[&;]")) {
			if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
		}
		return "";
	}

	static byte[] page(String host, String path, String query) throws IOException {
		String text = null;
		if (host.endsWith("minorplanetcenter.net")) {
			if (path.equals("/db_search/show_object")) {
				ObjectStore o = ObjectStore.find(param(query, "object_id"));
				text = o == null ? null : "<html><body><h3>(" + o.name() + ") " + o.designation + "</h3>\n"
						+ "<a href=\"/tmp/" + o.designation.replace(' ', '_') + ".dat\">Observations</a></body></html>\n";
			} else if (path.startsWith("/tmp/")) {
				ObjectStore o = ObjectStore.find(path.substring(5, path.lastIndexOf('.')));
				text = o == null ? null : String.join("\n", o.obs) + "\n";
			} else if (path.equals("/iau/lists/ObsCodes.html")) {
				// Only five observatory codes are listed here, while the MPC list holds every
				// registered observatory code.
				text = "<pre>\nCode  Long.   cos      sin    Name\n251 293.24692 0.949577+0.312734 Arecibo\n"
						+ "253 243.20512 0.817719+0.573979 Goldstone DSS 13\n568 204.52780 0.941750+0.337237 Mauna Kea\n"
						+ "695 248.40533 0.845123+0.533963 Kitt Peak\nG96 249.21128 0.845111+0.533614 Mt. Lemmon Survey\n</pre>\n";
			}
		} else if (host.startsWith("newton.")) {
			if (path.startsWith("/~neodys2/epoch/")) {
				String file = path.substring(path.lastIndexOf('/') + 1);
				ObjectStore o = ObjectStore.find(file.substring(0, file.lastIndexOf('.')));
				text = o == null ? null : epochFile(o, file.substring(file.lastIndexOf('.') + 1));
			} else if (path.endsWith("/index.php")) {
				ObjectStore o = ObjectStore.find(param(query, "n"));
				String pc = param(query, "pc");
				if (o == null || (pc.equals("1.1.2") && o.impactors.isEmpty())) text = "<html><body><p>NEA not found</p></body></html>\n";
				else if (pc.equals("1.1.0")) text = neodysSummary(o);
				else if (pc.equals("1.1.2")) text = neodysRisk(o);
				else if (pc.equals("1.1.8")) text = neodysApproaches(o);
			}
		} else if (host.equals("ssd.jpl.nasa.gov") && path.equals("/sbdb.cgi")) {
			ObjectStore o = ObjectStore.find(param(query, "sstr"));
			text = o == null ? "<html><body><h2>Error Condition</h2><p>object not found</p></body></html>\n" : sbdb(o);
		} else if (host.equals("neo.jpl.nasa.gov") && path.startsWith("/risks/") && path.endsWith(".html")) {
			ObjectStore o = ObjectStore.find(path.substring(7, path.length() - 5));
			text = o == null || o.impactors.isEmpty() ? null : sentryRisk(o);
		} else if (host.equals("ftp.lowell.edu") && path.endsWith("/astorb.dat.gz")) {
			return astorb();
		} else if (host.equals("maia.usno.navy.mil") && path.endsWith("/deltat.data")) {
			text = " 2020  1  1  69.3612\n 2021  1  1  69.3630\n 2022  1  1  69.2976\n 2023  1  1  69.2010\n";
		} else if (host.equals("maia.usno.navy.mil") && path.endsWith("/tai-utc.dat")) {
			text = " 2012 JUL  1 =JD 2456109.5  TAI-UTC=  35.0       S + (MJD - 41317.) X 0.0      S\n"
					+ " 2015 JUL  1 =JD 2457204.5  TAI-UTC=  36.0       S + (MJD - 41317.) X 0.0      S\n"
					+ " 2017 JAN  1 =JD 2457754.5  TAI-UTC=  37.0       S + (MJD - 41317.) X 0.0      S\n";
		} else if (host.equals("datacenter.iers.org") && path.startsWith("/eop/")) {
			text = "# EOP C04 (stand-in)\n# YR MM DD  MJD   x(\")   y(\")   UT1-UTC(s)\n"
					+ "2023 01 01 59945  0.0773  0.3735  -0.0176\n2023 01 02 59946  0.0757  0.3727  -0.0181\n";
		}
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] astorb() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (ObjectStore o : ObjectStore.all()) {
			double[] k = o.elements;
			sb.append(String.format("%6s %-18s %5.2f %.1f %10.6f %10.6f %10.6f %10.6f %10.8f %12.8f%n",
					o.number, o.designation, o.h, o.epoch, k[5], k[4], k[3], k[2], k[1], k[0]));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
			gz.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** The OEF files: eq1/ke1 at the stored epoch, eq0/ke0 one year earlier; the elements are the stored ones. */
	static String epochFile(ObjectStore o, String ext) {
		double jd = o.epoch - (ext.endsWith("0") ? 365.25 : 0);
		double[] v = o.elements.clone();
		String kind = "KEP";
		if (ext.startsWith("eq")) {
			v = o.equinoctial();
			v[5] = Math.toDegrees(v[5]);
			kind = "EQU";
		}
		return "format  = 'OEF2.0'       ! file format\nrectype = '1L'           ! record type (1L/ML)\n"
				+ "refsys  = ECLM J2000     ! default reference system\nEND_OF_HEADER\n"
				+ o.name().replace(" ", "") + "\n! " + kind + " elements of the stand-in store\n"
				+ String.format(" %s %.12f %.12f %.12f %.12f %.12f %.12f%n", kind, v[0], v[1], v[2], v[3], v[4], v[5])
				+ String.format(" MJD %.6f TDT%n", jd - 2400000.5)
				+ String.format(" MAG %.3f %.3f%n", o.h, o.diameter / 2);
	}

	static String neodysSummary(ObjectStore o) {
		int[] radar = o.radarCounts();
		int discarded = 0;
		for (String l : o.obs) if (!o.isRadar(l) && l.charAt(13) == 'X') discarded++;
		// The radar discard count is always 0 in this stub, whereas NEODyS reports how many radar
		// measurements its fit rejected.
		return "<html><body><table>\n<tr>\n<td>Earth MOID</td>\n<td>" + o.moid + "</td>\n</tr>\n<tr>\n"
				+ "<th>Optical observations (Discarded)</th>\n<td>" + o.opticalCount() + " (" + discarded + ")</td>\n</tr>\n<tr>\n"
				+ "<th>Radar observations (Discarded)</th>\n<td>" + (radar[0] + radar[1]) + " (0)</td>\n</tr>\n</table></body></html>\n";
	}

	/** The day of the month with the time as its fraction, as NEODyS and Sentry write dates. */
	static double day(LocalDateTime t) {
		return t.getDayOfMonth() + t.toLocalTime().toSecondOfDay() / 86400.0;
	}

	static String neodysRisk(ObjectStore o) {
		StringBuilder sb = new StringBuilder("<html><body><table>\n");
		for (String[] i : o.impactors) {
			LocalDateTime t = ObjectStore.parse(i[0], i[1]);
			sb.append("<tr><td align=\"center\">\n").append(String.format("%d-%02d-%06.3f</td>%n", t.getYear(), t.getMonthValue(), day(t)));
			// the cells after the date line, one a line: the distance 8 lines on, the probability 8 more, then
			// energy, Palermo and Torino every two lines
			String[] lines = new String[22];
			java.util.Arrays.fill(lines, "<td align=\"center\">");
			lines[7] = String.format("%.3f</td>", Double.parseDouble(i[2]) / EARTH_RADIUS_KM);
			lines[15] = i[3] + "</td>";
			// Every impactor gets the same fixed impact energy here, while NEODyS lists an energy
			// estimated for each virtual impactor.
			lines[17] = "1.0e+03</td>";
			lines[19] = i[4] + "</td>";
			lines[21] = i[5] + "</td>";
			for (String l : lines) sb.append(l).append('\n');
			sb.append("</tr>\n");
		}
		return sb.append("</table></body></html>\n").toString();
	}

	static String neodysApproaches(ObjectStore o) {
		StringBuilder sb = new StringBuilder("<html><body><table>\n");
		for (String[] c : o.approaches) {
			LocalDateTime t = ObjectStore.parse(c[0], c[1]);
			sb.append("<tr>\n<td>").append(c[3]).append("</td>\n")
					.append(String.format("<td>%d/%02d/%06.3f</td>%n", t.getYear(), t.getMonthValue(), day(t)))
					.append("<td>-</td>\n<td>").append(c[2]).append("</td>\n<td>-</td>\n<td>-</td>\n<td>-</td>\n")
					.append("<td>1.0</td>\n<td>-</td>\n</tr>\n");
		}
		return sb.append("</table></body></html>\n").toString();
	}

	static String cell(String value) {
		return "<td><font size=\"-1\">" + value + "</font></td>";
	}

	static String sbdb(ObjectStore o) {
		double[] k = o.elements;
		int[] radar = o.radarCounts();
		String[] names = {"e", "a", "q", "i", "node", "peri", "M"};
		double[] values = {k[1], k[0], k[0] * (1 - k[1]), k[2], k[3], k[4], k[5]};
		StringBuilder sb = new StringBuilder("<html><body>\n<h2>" + o.name() + " (" + o.designation + ")</h2>\n");
		sb.append("<b>Orbital Elements at Epoch ").append(o.epoch).append(" (stand-in) TDB</b>\n<table>\n")
				.append("<tr><th>Element</th><th>Value</th><th>Uncertainty</th></tr>\n<tr><td colspan=\"3\"></td></tr>\n");
		for (int i = 0; i < names.length; i++) {
			// Every element gets the same fixed uncertainty of 1.0E-8 in this stub, where SBDB
			// gives a separate 1-sigma uncertainty for each element of the fitted orbit.
			sb.append("<tr><td>").append(names[i]).append("</td> ").append(cell(String.valueOf(values[i]))).append(cell("1.0E-8")).append("</tr>\n");
		}
		sb.append("</table>\n<p><a href=\"#moid\">Earth MOID</a> = ").append(String.format("%.6f", o.moid)).append(" au</p>\n<table>\n");
		sb.append("<tr><td># obs. used (total)</td><td><font>").append(o.opticalCount() + radar[0] + radar[1]).append("</font></td></tr>\n");
		if (radar[0] > 0) sb.append("<tr><td># delay obs. used</td><td><font>").append(radar[0]).append("</font></td></tr>\n");
		if (radar[1] > 0) sb.append("<tr><td># Doppler obs. used</td><td><font>").append(radar[1]).append("</font></td></tr>\n");
		sb.append("</table>\n<h3>Close-Approach Data (sorted by date)</h3>\n<table>\n");
		String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		for (String[] c : o.approaches) {
			LocalDateTime t = ObjectStore.parse(c[0], c[1]);
			sb.append("<tr>").append(cell(String.format("%d-%s-%02d %02d:%02d", t.getYear(), months[t.getMonthValue() - 1],
					t.getDayOfMonth(), t.getHour(), t.getMinute()))).append('\n');
			// The time uncertainty is always "< 00:01" here, rather than the value SBDB computes
			// for each approach.
			sb.append(cell("&lt; 00:01")).append('\n').append(cell(c[3])).append('\n').append(cell(c[2])).append('\n');
			for (int i = 0; i < 15; i++) sb.append(i == 14 ? "</tr>" : cell("-")).append('\n');
		}
		return sb.append("</table>\n<!-- end of Close-Approach Data -->\n</body></html>\n").toString();
	}

	static String sentryRisk(ObjectStore o) {
		StringBuilder sb = new StringBuilder("<html><body>\n<h2>" + o.name() + " Earth Impact Table</h2>\n<table>\n");
		for (String[] i : o.impactors) {
			LocalDateTime t = ObjectStore.parse(i[0], i[1]);
			sb.append(String.format("<tr><td><tt>%d-%02d-%05.2f</tt></td>%n", t.getYear(), t.getMonthValue(), day(t)));
			sb.append("<td><tt>").append(String.format("%.2f", Double.parseDouble(i[2]) / EARTH_RADIUS_KM)).append("</tt></td>\n");
			sb.append("<td>-</td>\n<td>-</td>\n<td>-</td>\n<td>-</td>\n");
			sb.append("<td><tt><a href=\"#\">").append(i[3]).append("</a></tt></td>\n");
			// The energy column is a fixed 1.0e+03 for every impactor, whereas Sentry gives an
			// impact energy for each virtual impactor.
			sb.append("<td><tt>1.0e+03</tt></td>\n<td><tt>").append(i[4]).append("</tt></td>\n");
			// Sentry writes n/a for the Torino value of the least likely impactors
			sb.append("<td><tt>").append(Double.parseDouble(i[3]) < 1e-8 ? "n/a" : i[5]).append("</tt></td>\n</tr>\n");
		}
		return sb.append("</table>\n</body></html>\n").toString();
	}
}
