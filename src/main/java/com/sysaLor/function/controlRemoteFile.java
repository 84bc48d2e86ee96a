/*
 * Runs one shell command as root on a remote host over ssh, echoes its combined output and reports
 * success by exit code.
 */
package com.sysaLor.function;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class controlRemoteFile {

	String remoteHost;

	public controlRemoteFile( String remoteHost ) {
		this.remoteHost = remoteHost;
	}

	// 以 root 通过 SSH（用户的密钥）在远程主机执行命令，打印其输出，错误一并打印；返回是否成功
	public boolean changeFolderVersion( String command ) {
		try {
			// BatchMode makes a missing key fail at once instead of prompting; accept-new stores
			// an unseen host key but refuses a changed one.
			Process ssh = new ProcessBuilder("ssh", "-o", "BatchMode=yes", "-o", "StrictHostKeyChecking=accept-new",
					"root@" + remoteHost, command).redirectErrorStream(true).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(ssh.getInputStream()));
			// The output is drained before waitFor, so a full pipe cannot stall the remote
			// command.
			for ( String line; (line = out.readLine()) != null; ) {System.out.println(line);}
			int code = ssh.waitFor();
			System.out.println("远程命令退出码：" + code);
			return code == 0;
		} catch (Exception eChangeFolderVersion) {
			eChangeFolderVersion.printStackTrace();
			return false;
		}
	}
}
