/*
 * Static helpers that reformat paired fixed-column radar lines into range and Doppler records,
 * parse three date layouts into java.util.Date and format one back, and download, copy or search
 * files. processRadarObservations builds each record with the private helpers timeConvert,
 * formatDopplerMeasurement and getNEOPROPobsCode. getDateFromSentryString rewrites its input into
 * the layout that getDateFromNeodysString parses. Parse and download failures show an error popup
 * over Neoprop.getGuiInstance(), and no state is kept between calls.
 */
import common.Debug;
import common.GenericPopupInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import utils.StringUtilities;

public class ObsUtilities {

	/**
	 * Reads the input as consecutive line pairs, ignoring an odd trailing line, and emits an
	 * optional range record and then a Doppler record for each pair. line1 needs at least 80
	 * characters and line2 at least 61, or substring throws. Both records share a prefix: line1's
	 * first 14 characters, 27 spaces and a "yyyy-mm-dd hh:mm:ss" epoch.
	 */
	public static Vector<String> processRadarObservations (final Vector<String> radarObs) {

		final Vector<String> radObsNew = new Vector<String>(0);

		for (int i = 0; i < radarObs.size()/2; i++) {

			final String line1 = radarObs.get(i*2);
			final String line2 = radarObs.get(i*2 + 1);

			String mergedObs = line1.substring(0, 14);

			for (int j = 0; j < 27; j++) 
				mergedObs += " ";

			final String obsYr = line1.substring(15, 19);
			final String obsMo = line1.substring(20, 22);
			final String obsDay = line1.substring(23, 25);
			// The seven characters from column 25 are the day fraction, and the leading "0" makes
			// them parseable: ".500000" becomes "0.500000", which gives "12:00:00".
			final String obsHour = timeConvert("0" + line1.substring(25, 32));

			mergedObs += obsYr + "-" +  obsMo + "-" +  obsDay + " " +  obsHour;

			final String uncertainty = line2.substring(56, 58) + "." + line2.substring(58, 61);
			final String frequency = line1.substring(62, 67);

			final String obsCodeTx = line1.substring(68, 71);
			final String obsCodeRx = line1.substring(77, 80);

			// Blank columns 32 to 46 mean the pair has no range value, so only the Doppler record
			// is added; the Doppler record is added in every case.
			if (!StringUtilities.removeEmptySpace(line1.substring(32, 47)).equals("")) { // check that a range is present

				// Columns 32-42 and 43-44 are joined with a point, giving 11 integer and 2
				// fractional characters.
				final String rangeMeasurement = line1.substring(32, 43) + "." + line1.substring(43, 45);
				final String uncertaintyR = line2.substring(41, 43) + "." + line2.substring(43, 46);

				// The range record copies mergedObs before the Doppler text is appended to it
				// below.
				final String radarObsStr = mergedObs + rangeMeasurement + "  " +  uncertaintyR  + " us     " + frequency + "    " 
				+ getNEOPROPobsCode(obsCodeTx) + "    " + getNEOPROPobsCode(obsCodeRx);

				radObsNew.add(radarObsStr);
			}

			String dopplerMeasurement = line1.substring(47, 58) + "." + line1.substring(58, 60);

			dopplerMeasurement = formatDopplerMeasurement (dopplerMeasurement);

			mergedObs += dopplerMeasurement + "  " +  uncertainty  + " Hz     " + frequency + "    " 
			+ getNEOPROPobsCode(obsCodeTx) + "    " + getNEOPROPobsCode(obsCodeRx);

			radObsNew.add(mergedObs);
		}

		return radObsNew;
	}

	/**
	 * Truncates to whole seconds, and hours are not wrapped, so a value of 1 or more gives 24 or
	 * more hours. For example, "0.25" gives 21600 s and "06:00:00".
	 */
	private static String timeConvert (final String timeStr) {

		// convert in seconds
		final long time = (long) (Double.parseDouble(timeStr)*3600*24); 

		final long hours = TimeUnit.SECONDS.toHours(time);
		// These are remainders after whole hours and whole minutes: 3725 s gives 1 h, 62-60=2 min
		// and 3725-3720=5 s.
		final long minute = TimeUnit.SECONDS.toMinutes(time) - (TimeUnit.SECONDS.toHours(time)*60);
		final long second = TimeUnit.SECONDS.toSeconds(time) - (TimeUnit.SECONDS.toMinutes(time)*60);

		return new DecimalFormat("00").format(hours) + ":" + new DecimalFormat("00").format(minute) + ":" + new DecimalFormat("00").format(second);
	}

	/**
	 * Right-aligns the value within its original width by replacing whatever removeEmptySpace
	 * strips with as many leading spaces. The 20-space pad covers the 14-character Doppler field.
	 */
	private static String formatDopplerMeasurement (final String doppler) {

		final String tmp = StringUtilities.removeEmptySpace(doppler);

		final String empty = "                    ";

		return empty.substring(0, doppler.length() - tmp.length()) + tmp;
	}

	/**
	 * Walks from separator to separator and truncates seconds to an int. The deprecated Date
	 * constructor takes the year minus 1900 and a zero-based month, in the default time zone.
	 */
	public static Date getDateFromString (String dateStr) {

		// dateStr must be in the following format: 17-06-2020 05:30:00.0000

		int yy = 0;
		int mm = 0;
		int day = 0;
		int h = 0;
		int m =0;
		double s = 0;

		try {
			int oldIndex = 0;
			int index = dateStr.indexOf("-");                                    				
			day = Integer.parseInt(dateStr.substring(0, index));

			oldIndex = index+1;
			index = dateStr.indexOf("-", oldIndex);                                    				
			mm = Integer.parseInt(dateStr.substring(oldIndex, index));

			oldIndex = index+1;
			index = dateStr.indexOf(" ", oldIndex);                                    				
			yy = Integer.parseInt(dateStr.substring(oldIndex, index));

			oldIndex = index+1;
			index = dateStr.indexOf(":", oldIndex);                                    				
			h = Integer.parseInt(dateStr.substring(oldIndex, index));

			oldIndex = index+1;
			index = dateStr.indexOf(":", oldIndex);                                    				
			m = Integer.parseInt(dateStr.substring(oldIndex, index));

			oldIndex = index+1;
			s = Double.parseDouble(dateStr.substring(oldIndex));
		}
		catch (Exception e) {	
			GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(), 
					"It was not possible to convert the following string into a date:" + dateStr);
			e.printStackTrace();
		}

		return new Date(yy-1900, mm-1, day, h, m, (int) s);
	}

	/**
	 * Month abbreviations must match this capitalisation exactly. A short or malformed string
	 * throws from substring or parseInt here, before any popup.
	 */
	public static Date getDateFromSentryString (String dateStr) {

		// dateStr is in the following format: 2020-Jun-17 05:30

		dateStr = dateStr.replaceAll("Jan", "01");
		dateStr = dateStr.replaceAll("Feb", "02");
		dateStr = dateStr.replaceAll("Mar", "03");
		dateStr = dateStr.replaceAll("Apr", "04");
		dateStr = dateStr.replaceAll("May", "05");
		dateStr = dateStr.replaceAll("Jun", "06");
		dateStr = dateStr.replaceAll("Jul", "07");
		dateStr = dateStr.replaceAll("Aug", "08");
		dateStr = dateStr.replaceAll("Sep", "09");
		dateStr = dateStr.replaceAll("Oct", "10");
		dateStr = dateStr.replaceAll("Nov", "11");
		dateStr = dateStr.replaceAll("Dec", "12");

		// this is the new format yyyy-mm-dd hh:mm

		final double h = Integer.parseInt(dateStr.substring(11, 13));
		final double m = Integer.parseInt(dateStr.substring(14, 16));

		// The time becomes a day fraction in plain digits (00:01 would otherwise print as
		// "6.94E-4"), and substring(1) drops its leading "0". For example, 05:30 gives
		// 5.5/24 = 0.2291666…, so the result is "2020-06-17.2291666…". Midnight gives "2020-06-17.0".
		dateStr = dateStr.substring(0, 10) + BigDecimal.valueOf((h + m/60.0)/24.0).toPlainString().substring(1);

		return getDateFromNeodysString (dateStr, "-");
	}

	/**
	 * The fraction is split into hours, minutes and seconds, each truncated, so "2020-06-17.75"
	 * with "-" gives 17 June 2020 18:00:00. On bad input the popup is shown and unparsed fields
	 * stay 0.
	 */
	public static Date getDateFromNeodysString (String dateStr, final String separator) {

		// dateStr is in the following format: yyyy-mm-dd.dddd

		int yy = 0;
		int mm = 0;
		int day = 0;
		int h = 0;
		int m =0;
		double days = 0;

		try {
			int oldIndex = 0;
			int index = dateStr.indexOf(separator);                                    				
			yy = Integer.parseInt(dateStr.substring(0, index));

			oldIndex = index+1;
			index = dateStr.indexOf(separator, oldIndex);                                    				
			mm = Integer.parseInt(dateStr.substring(oldIndex, index));

			oldIndex = index+1;
			days = Double.parseDouble(dateStr.substring(oldIndex));

			day = (int) days;
			days = days-day;		
			// Each step subtracts the whole units just taken before scaling the remainder: 1/24
			// per hour, 1/1440 per minute, and finally 86400 for seconds.
			h = (int) (days*24.);		
			days = days - h/24.;
			m = (int) (days*1440.);
			days = days - m/1440.;
		}
		catch (Exception e) {	
			GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(), 
					"It was not possible to convert the following (NEODyS) string into a date:" + dateStr);
			e.printStackTrace();
		}

		return new Date(yy-1900, mm-1, day, h, m, (int) (days*86400.));
	}

	/**
	 * Writes the day-first layout that getDateFromString reads back, without fractional seconds.
	 */
	public static String dateToString (Date date) {

		final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		return dateFormat.format(date); 
	}

	/**
	 * Seven fixed codes are mapped; any other code, including blanks, becomes "0".
	 */
	private static String getNEOPROPobsCode (final String obsCode) {

		if (obsCode.equals("251"))
			return "1";
		else if (obsCode.equals("254"))
			return "2";
		else if (obsCode.equals("256")) 
			return "9";
		else if (obsCode.equals("252"))
			return "13";
		else if (obsCode.equals("253")) 
			return "14";
		else if (obsCode.equals("257")) 
			return "25";
		else if (obsCode.equals("255"))  
			return "38"; 
		else
			return "0";
	}

	public static void downloadFile (final String httpAddress, final String filePath) throws FileNotFoundException {

		downloadFile (httpAddress, filePath, false);
	}

	/**
	 * Streams the URL into filePath in 4096-byte chunks. Every IOException, including one from
	 * opening the output, is printed and rethrown as FileNotFoundException.
	 */
	public static void downloadFtpFile (final String httpAddress, final String filePath, final boolean ignoreWarning) 
			throws FileNotFoundException {

		final int BUFFER_SIZE = 4096;
		// opens an http connection of URL

		final long startTime = System.currentTimeMillis();

		try {
			URL url = new URL(httpAddress);
			URLConnection conn = url.openConnection();

			// opens input stream from the HTTP connection; both streams are closed on every path
			try (InputStream inputStream = conn.getInputStream();
					FileOutputStream outputStream = new FileOutputStream(filePath)) {

				// This is -1 when the server sends no length, so the size then prints as 0 kb and
				// the progress total as -1.
				long filesize = conn.getContentLength();  

				System.out.println("Size of the file to download in kb is: " + filesize/1024);

				System.out.println("a");

				byte[] buffer = new byte[BUFFER_SIZE];
				int bytesRead = -1;
				long totBytesRead = 0;
				System.out.println("a");
				// Only bytesRead bytes are written, because the last chunk is usually shorter than
				// 4096.
				while ((bytesRead = inputStream.read(buffer)) != -1) {

					totBytesRead += bytesRead; 

					System.out.println("c:" + bytesRead + ", totBytesRead:" + totBytesRead + "/" + filesize);

					outputStream.write(buffer, 0, bytesRead);

				}

				long endTime = System.currentTimeMillis();

				System.out.println("Download time in sec. is: " + (endTime - startTime)/1000);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new FileNotFoundException(ex.getMessage());
		}	
	}

	/**
	 * Transfers the whole stream into filePath starting at position 0. Any IOException, including
	 * a malformed address, becomes a message-less FileNotFoundException after the target's
	 * absolute path is logged. A popup appears only when ignoreWarning is false.
	 */
	public static void downloadFile (final String httpAddress, final String filePath, final boolean ignoreWarning) 
			throws FileNotFoundException {

		URL website;
		try {
			website = new URL(httpAddress);

			try (InputStream is = website.openStream();
					ReadableByteChannel rbc = Channels.newChannel(is);
					FileOutputStream fos = new FileOutputStream(filePath)) {
				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			}
		}
		catch (IOException e) {

			if (!ignoreWarning) {
				GenericPopupInfo.errorMessage(Neoprop.getGuiInstance(), 
						"It was not possible to download the following file from: " + httpAddress 
						+ StringUtilities.LineSeparator + "to: " + filePath);
			}
			Debug.out("abs:" + new File(filePath).getAbsolutePath());
			e.printStackTrace();
			throw new FileNotFoundException();
		}   
	}

	public static String getNeodysID (final String neoID) {

		return StringUtilities.removeEmptySpace(neoID);
	}

	/**
	 * Fixed offset between Modified and full Julian Date: MJD 60000 gives JD 2460000.5.
	 */
	public static double fromMJDtoJD (final double mjdEpoch) {

		return mjdEpoch + 2400000.5;
	}

	/**
	 * Replaces the content of destFile with the bytes of sourceFile, creating destFile if it is
	 * absent. The source is only read.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {

		if(!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new RandomAccessFile(sourceFile, "r").getChannel();
			destination = new RandomAccessFile(destFile, "rw").getChannel();

			long position = 0;
			long count    = source.size();

			// Truncating after the transfer drops the old tail when destFile was longer than
			// sourceFile.
			source.transferTo(position, count, destination);
			destination.truncate(count);
		}
		finally {
			if(source != null) {
				source.close();
			}
			if(destination != null) {
				destination.close();
			}
		}
	}

	/**
	 * Matches within single lines, so a string that spans a line break is not found. An empty file
	 * or any IOException, including a missing file, gives false, while an empty search string
	 * matches any file with at least one line.
	 */
	public static boolean fileContains (final File file, final String string) {

		try (BufferedReader br = new BufferedReader(new FileReader(file))) {

			String line = "";

			while(line != null) {

				line = br.readLine();

				if (line == null) 
					break;

				if (line.contains(string)) {
					return true;
				}
			}

			return false;
		}
		catch (IOException e) {
			return false;
		}
	}
}
