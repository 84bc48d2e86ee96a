/*
 * Tests main end to end: each test writes ./conf with one job, runs main.main in the same JVM and
 * checks what it printed. controlDB sets up and checks PostgreSQL rows. Before any test runs, a
 * local admin HTTP server from ../stubs/adminServer.java starts on a free port, and it is stopped
 * after the last test. Volume names include System.nanoTime, so rows from earlier runs do not
 * collide.
 */
package com.sysaLor.function;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.List;
import java.util.regex.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs main's jobs through ./conf against the admin stand-in; setup.sh prepares the rest.
public class mainTest {

	static Process admin;
	static String adminURL;
	static controlDB db = new controlDB("//127.0.0.1");

	@BeforeClass
	public static void startAdmin() throws Exception {
		int port;
		// Port 0 asks the OS for a free port, which is released again for the server to bind.
		try (ServerSocket free = new ServerSocket(0)) {port = free.getLocalPort();}
		adminURL = "http://127.0.0.1:" + port;
		admin = new ProcessBuilder("java", "../stubs/adminServer.java", "" + port, "ak1", "sk1").start();
		// Polls up to 150 times at 200 ms, about 30 s, and returns at the first connection; if
		// none succeeds, the tests go ahead anyway.
		for ( int i = 0; i < 150; i ++ ) {
			try (Socket up = new Socket("127.0.0.1", port)) {return;} catch (Exception notYet) {Thread.sleep(200);}
		}
	}

	@AfterClass
	public static void stopAdmin() {
		admin.destroy();
	}

	static String run( String sk, String methodPath, int times, String cookie ) throws Exception {
		Files.writeString(Path.of("conf"), "adminURL=" + adminURL + "\nak=ak1\nsk=" + sk + "\nmethod_path=" + methodPath
				+ "\ntimes=" + times + "\nsleep=0\nCookie=" + cookie + "\n");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 because main prints Chinese text; it is echoed afterwards so
		// it still appears in the test log, and System.out is restored even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {main.main(new String[0]);} finally {System.setOut(out);}
		System.out.print(printed.toString("UTF-8"));
		return printed.toString("UTF-8");
	}

	static int count( String text, String regex ) {
		return (int) Pattern.compile(regex).matcher(text).results().count();
	}

	static int newVolume( String name ) {
		// Gives 0 if the insert fails, since first falls back to its default on an empty result.
		return (Integer) db.first(0, "insert into volumes (name, folder_path) values (?, ?) returning id", name, "pool/" + name);
	}

	@Test
	public void getJob() throws Exception {
		String printed = run("sk1", "get_/api/internal/v1/volumes/0/none", 2, "");
		assertEquals(2, count(printed, "状态码：200\n返回：\\[\\]"));
		assertTrue(printed.contains("全部完成"));
	}

	@Test
	public void loginJob() throws Exception {
		// Each of the two runs should print a 36-character token.
		assertEquals(2, count(run("sk1", "post_/api/v1/login", 2, ""), "Token : [0-9a-f-]{36}\n"));
	}

	@Test
	public void wrongSkPrintsFailures() throws Exception {
		assertTrue(run("bad", "get_/api/v1/none", 1, "").contains("ak sk 获取 Token 失败，请检查有效性。"));
		assertTrue(run("bad", "post_/api/v1/login", 1, "").contains("Token : null"));
	}

	@Test
	public void backupThenRestore() throws Exception {
		String name = "t" + System.nanoTime();
		int id = newVolume(name);
		// The cookie is the bare token from a fresh login; the listing below shows that main
		// replaces volumesID with the id of the volume named after the last underscore.
		run("sk1", "post_/api/internal/v1/volumes/volumesID/backups_" + name, 2, new postRequest().fetchToken(adminURL, "ak1", "sk1"));
		String listed = run("sk1", "get_/api/internal/v1/volumes/" + id + "/backups", 1, "");
		assertEquals(2, count(listed, "\"volume\":" + id + "}"));
		// Restores the first listed record; 999999 is an id the test expects to get 404.
		Matcher backup = Pattern.compile("\\{\"id\":(\\d+)").matcher(listed);
		backup.find();
		assertTrue(run("sk1", "post_/api/internal/v1/backups/" + backup.group(1) + "/restore/original", 1, "")
				.contains("状态码：200\n返回：{\"restored\":" + backup.group(1) + ",\"volume\":" + id + ","));
		assertTrue(run("sk1", "post_/api/internal/v1/backups/999999/restore/original", 1, "").contains("状态码：404"));
	}

	@Test
	public void patchRenamesSnapshotsNewestFirst() throws Exception {
		String name = "t" + System.nanoTime();
		int id = newVolume(name);
		for ( String version : new String[] {"20260101-000000", "20260102-000000", "20260103-000000"} ) {
			db.run("insert into snapshots (volume_id, version) values (?, ?)", id, version);
			new File("/var/lib/zfs-stub/pool/" + name + "@" + version).createNewFile();
		}
		// With 36000, the expected versions step back 25 days each from the given time, newest
		// snapshot first, so the interval is in minutes; ordering by id descending lists the
		// newest version first because the versions were inserted oldest first.
		run("sk1", "patch_/versionTime/" + name + "/20270301-120000/36000", 1, "");
		List<Object> expected = List.of("20270204-120000", "20270110-120000", "20261216-120000");
		String versions = "select version from snapshots where volume_id = ? order by id desc";
		assertEquals(expected, db.run(versions, id));
		for ( Object version : expected ) {assertTrue(new File("/var/lib/zfs-stub/pool/" + name + "@" + version).exists());}
		// A T in place of the dash in the time should make main throw.
		assertThrows(IllegalArgumentException.class, () -> run("sk1", "patch_/versionTime/" + name + "/20261216T120000/30", 1, ""));
		run("sk1", "patch_/versionTime/" + name + "/20270204-120000/36000", 1, "");
		// The second run is expected to change only the oldest version.
		assertEquals(List.of("20270204-120000", "20270110-120000", "20261121-120000"), db.run(versions, id));
	}

	@Test
	public void commonkitRules() {
		commonkit ck = new commonkit();
		// The two conversions map between yyyyMMdd-HHmmss and yyyy-MM-dd HH:mm:ss in both
		// directions.
		assertEquals("2026-12-16 08:05:09", ck.version2date("20261216-080509"));
		assertEquals("20261216-080509", ck.date2Newversion("2026-12-16 08:05:09"));
	}
}
