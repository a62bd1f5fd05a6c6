/* Stands in for the device's media decoder behind android.media.MediaPlayer: Robolectric's MediaPlayer plays
 * a source for as long as its media information says, and this gives it that length, read from the file
 * (Ogg Vorbis, WAV/AIFF/AU or MP3); a file of none of these fails as an undecodable one does. */
package sk.lanbetor.bm.device;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
	private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
	private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
	private static final int[] MPEG1_HZ = {44100, 48000, 32000, 0};

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		// The length is worked out from the whole file, read into memory before the source is set.
		// MediaPlayer on a phone learns the duration only once it is prepared.
		addMediaInfo(DataSource.toDataSource(path), new MediaInfo(durationMs(new FileInputStream(path)), 0));
		super.setDataSource(path);
	}

	@Implementation
	@Override
	protected void setDataSource(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		addMediaInfo(DataSource.toDataSource(context, uri), new MediaInfo(durationMs(in), 0));
		super.setDataSource(context, uri);
	}

	@Implementation
	@Override
	protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		FileInputStream in = new FileInputStream(fd);
		in.getChannel().position(offset);
		byte[] b = new byte[(int)length];
		in.readNBytes(b, 0, b.length);
		addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(durationMs(new ByteArrayInputStream(b)), 0));
		super.setDataSource(fd, offset, length);
	}

	/** The length in milliseconds of the sound in the stream, which it closes. */
	static int durationMs(InputStream in) throws IOException {
		byte[] b;
		try (InputStream s = in) {
			b = s.readAllBytes();
		}
		ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		if (b.length > 58 && b[0] == 'O' && b[1] == 'g' && b[2] == 'g' && b[3] == 'S') {
			int hz = le.getInt(27 + (b[26] & 0xff) + 12); // in the Vorbis identification header
			for (int i = b.length - 14; i >= 0; i--) // the last page's granule position counts the samples
				if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S') return (int)(le.getLong(i + 6) * 1000 / hz);
		}
		try {
			AudioInputStream a = AudioSystem.getAudioInputStream(new ByteArrayInputStream(b));
			return (int)(a.getFrameLength() * 1000 / a.getFormat().getFrameRate());
		} catch (UnsupportedAudioFileException notPcm) {
		}
		int i = b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3' // an ID3v2 tag before the MP3 frames
			? 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | b[9] & 0x7f) : 0;
		double seconds = 0;
		while (i + 4 <= b.length && (b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0) {
			int version = b[i + 1] >> 3 & 3; // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
			int bps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[b[i + 2] >> 4 & 15] * 1000;
			int hz = MPEG1_HZ[b[i + 2] >> 2 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			int samples = version == 3 ? 1152 : 576;
			if (bps == 0 || hz == 0) break;
			i += samples / 8 * bps / hz + (b[i + 2] >> 1 & 1);
			seconds += (double)samples / hz;
		}
		if (seconds == 0) throw new IOException("no sound the device can decode");
		return (int)(seconds * 1000);
	}
}
