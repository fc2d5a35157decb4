/*
 * Checks the byte layout that ProtectedFile writes and what open reports, each test working in its
 * own temporary folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtectedFileTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Saves data under the phrase "key" to data.pf, failing the test if save reports failure; a
	 * copy is passed so the caller's array stays intact for the later comparison.
	 */
	private File saved(byte[] data) {
		File f = new File(dir.getRoot(), "data.pf");
		ProtectedFile p = new ProtectedFile();
		p.setPhrase("key".getBytes());
		p.setData(data.clone());
		assertTrue(p.save(f.getPath()));
		return f;
	}

	@Test
	public void savesAndReopensDataThatIsNotAWholeBlock() throws Exception {
		byte[] data = "seventeen bytes!!".getBytes();
		File f = saved(data);
		byte[] raw = Files.readAllBytes(f.toPath());
		// Twelve header bytes, then the 17 data bytes padded to 32, the next multiple of 16.
		assertEquals(12 + 32, raw.length);
		// The header is the marker ABCD, then version 2 and data length 17, each number in four
		// bytes with the low byte first.
		assertArrayEquals(new byte[] { 'A', 'B', 'C', 'D', 2, 0, 0, 0, 17, 0,
				0, 0 }, Arrays.copyOf(raw, 12));

		ProtectedFile p = new ProtectedFile();
		assertTrue(p.open(f.getPath(), "key".getBytes()));
		assertArrayEquals(data, p.getData());
		// A wrong phrase is not reported: open still succeeds, and only the decoded bytes differ.
		assertTrue(p.open(f.getPath(), "other".getBytes()));
		assertFalse(Arrays.equals(data, p.getData()));
	}

	@Test
	public void refusesAnotherVersionAndAMissingFile() throws Exception {
		File f = saved("text".getBytes());
		byte[] raw = Files.readAllBytes(f.toPath());
		// Byte four holds the version; setting it to 1 must make open fail, as must a path that
		// does not exist.
		raw[4] = 1;
		Files.write(f.toPath(), raw);
		assertFalse(new ProtectedFile().open(f.getPath(), "key".getBytes()));
		assertFalse(new ProtectedFile().open(
				new File(dir.getRoot(), "missing.pf").getPath(), "key".getBytes()));
	}

}
