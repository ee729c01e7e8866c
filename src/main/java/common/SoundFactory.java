/*
 * Plays one of four configured sound files, one per message type. Each file is loaded into a Clip
 * the first time its type is played, and that Clip is cached, so later plays only rewind and start
 * it. initialize must supply the paths first; for a type with no path, or with a file that cannot
 * be opened, a message is printed to standard error.
 */
package common;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;

public class SoundFactory {

	public static final int ERROR_MESSAGE = 0;
	public static final int WARNING_MESSAGE = 1;
	public static final int QUESTION_MESSAGE = 2;
	public static final int INFO_MESSAGE = 3;

	/**
	 * Indexed by the message type constants, so playSound with a type outside 0..3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Clip[] clips = new Clip[4];
	private static String[] wavFiles = new String[4];

	public static void initialize(String errorFile, String warningFile, String questionFile, String infoFile) {
		wavFiles[ERROR_MESSAGE] = errorFile;
		wavFiles[WARNING_MESSAGE] = warningFile;
		wavFiles[QUESTION_MESSAGE] = questionFile;
		wavFiles[INFO_MESSAGE] = infoFile;
	}

	private SoundFactory() {
	}

	public static void playSound(int type) {
		if (clips[type] == null && wavFiles[type] != null) {
			// Pan 0 is centred and gain 0 dB leaves the level unchanged.
			float pan = (float)0f;
			float gain = (float)0f;
			try {
				AudioInputStream ais = AudioSystem.getAudioInputStream(new File(wavFiles[type]));
				AudioFormat format = ais.getFormat();
				// Converts μ-law and A-law data to signed big-endian PCM with twice the sample and
				// frame size, for example 8-bit samples become 16-bit, before a Clip is requested.
				if (format.getEncoding() == AudioFormat.Encoding.ULAW || format.getEncoding() == AudioFormat.Encoding.ALAW) {
					AudioFormat tmp = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), format.getSampleSizeInBits() * 2, format.getChannels(),
							format.getFrameSize() * 2, format.getFrameRate(), true);
					ais = AudioSystem.getAudioInputStream(tmp, ais);
					format = tmp;
				}
				// Buffer size in bytes is frame count times frame size, computed from the
				// converted format.
				DataLine.Info info = new DataLine.Info(Clip.class, format, (int) ais.getFrameLength() * format.getFrameSize());
				clips[type] = (Clip) AudioSystem.getLine(info);
				clips[type].open(ais);
				
				if(clips[type].isControlSupported(FloatControl.Type.PAN)) {
					FloatControl panControl = (FloatControl) clips[type].getControl(FloatControl.Type.PAN);
					panControl.setValue(pan);
				}
				
				if(clips[type].isControlSupported(FloatControl.Type.MASTER_GAIN)) {
					FloatControl gainControl = (FloatControl) clips[type].getControl(FloatControl.Type.MASTER_GAIN);
					gainControl.setValue(gain);
				}
			} catch (Exception e) {
				// A clip that could not be opened is dropped, so the next play loads it again.
				clips[type] = null;
				e.printStackTrace();
			}
		}
		if (clips[type] != null) {
			// Rewinds so that every play after the first starts from the beginning of the sound.
			clips[type].setFramePosition(0);
			clips[type].start();
		} else {
			System.err.println("No playable sound available!");
		}
	}

}
