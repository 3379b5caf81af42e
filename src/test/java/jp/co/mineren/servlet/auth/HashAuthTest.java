/*
 * Tests HashAuth against a temporary copy of the webapp's passwd.xml, so updates never touch the
 * source file. Authentication, updates and rereads are checked by loading fresh instances from the
 * same file.
 */
package jp.co.mineren.servlet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashAuthTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/*-----------------------<load, auth, update>-----------------------*/
	@Test
	public void loadAuthAndUpdateUserFile() throws Exception {
		File file = folder.newFile("passwd.xml");
		Files.copy(new File("src/main/webapp/WEB-INF/passwd.xml").toPath(),
				file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		HashAuth auth = new HashAuth(file.getPath());
		auth.load();
		assertEquals("admin", auth.auth("admin", "admin").getGroupname());
		// A wrong password and an unknown user both give null.
		assertNull(auth.auth("admin", "wrong"));
		assertNull(auth.auth("nobody", "admin"));

		// A fresh instance reading the file shows the update was saved, not only held in memory.
		auth.update("guest", "newpass");
		HashAuth reread = new HashAuth(file.getPath());
		reread.load();
		assertEquals("default", reread.auth("guest", "newpass").getGroupname());
		assertNull(reread.auth("guest", "guest"));

		auth.update("admin", "second");
		reread = new HashAuth(file.getPath());
		reread.load();
		// After two updates the file still holds two users, so update replaces an entry rather
		// than adding one.
		assertEquals(2, reread.size());
		assertEquals("admin", reread.auth("admin", "second").getGroupname());
		assertEquals("default", reread.auth("guest", "newpass").getGroupname());
		String text = new String(Files.readAllBytes(file.toPath()), "Shift_JIS");
		// Equal counts from splitting on "\n" and on "\r\n" mean every LF in the saved file is
		// preceded by CR.
		assertEquals(text.split("\n").length, text.split("\r\n").length);

		// For a missing file, update returns false.
		assertFalse(new HashAuth(file.getPath() + ".missing").update("admin", "x"));
	}
}
