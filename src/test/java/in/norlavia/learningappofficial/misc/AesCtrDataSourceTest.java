package in.norlavia.learningappofficial.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import in.norlavia.learningappofficial.TestCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The player's data source decrypts a module file from wherever the player seeks. */
@RunWith(RobolectricTestRunner.class)
public class AesCtrDataSourceTest {

    @Test
    public void readsThePlainBytesFromAnyPosition() throws Exception {
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 31 + 7);
        }
        File file = File.createTempFile("module", ".enc");
        Files.write(file.toPath(), TestCatalog.encrypt(plain));
        Uri uri = Uri.fromFile(file);
        AesCtrDataSource source = new AesCtrDataSource(); // reopened as the player does on a seek
        // inside a block, on a block edge, and past a carry in the IV's low byte (block 150)
        for (int position : new int[]{0, 1, 16, 17, 2500, 4095, 4999}) {
            assertEquals(plain.length - position, source.open(spec(uri, position, C.LENGTH_UNSET)));
            assertArrayEquals("from " + position, Arrays.copyOfRange(plain, position, plain.length), readAll(source));
            source.close();
        }
        assertEquals(50, source.open(spec(uri, 2401, 50)));
        assertArrayEquals(Arrays.copyOfRange(plain, 2401, 2451), readAll(source));
        source.close();
    }

    private static DataSpec spec(Uri uri, long position, long length) {
        return new DataSpec.Builder().setUri(uri).setPosition(position).setLength(length).build();
    }

    /** Reads in odd-sized pieces until the source reports the end. */
    private static byte[] readAll(AesCtrDataSource source) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[37];
        int count;
        while ((count = source.read(buffer, 3, 21)) != C.RESULT_END_OF_INPUT) {
            out.write(buffer, 3, count);
        }
        return out.toByteArray();
    }
}
