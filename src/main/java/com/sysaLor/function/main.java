/*
 * Runs a repeated check against an admin service, driven by the ./conf properties file. The
 * leading field of method_path chooses a get, post or patch loop, and each loop runs "times"
 * rounds with a pause of "sleep" seconds. The token is fetched once up front, and only the get
 * loop uses it. The patch loop looks up a volume's snapshots in a database. It renames each
 * snapshot on the remote host with zfs, stepping the versions back by a fixed interval, and
 * records each successful rename in the database.
 */
package com.sysaLor.function;

import com.sysaLor.bean.snapshotBean;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Properties;

public class main {

	public static void main(String[] args) {
		
    	postRequest postrequest = new postRequest();
    	getRequest getrequest = new getRequest();
    	new patchRequest();
    	commonkit ck = new commonkit();
    	
    	Properties cfg=new Properties();
    	// If ./conf cannot be read, the trace is printed and cfg stays empty; method_path is then
    	// null, and the split below throws NullPointerException.
    	try (FileReader fr = new FileReader("./conf")) {
			cfg.load(fr);
		} catch (Exception eFetchConf) {
			eFetchConf.printStackTrace();
		}
		
		String adminURL = cfg.getProperty("adminURL");
		String ak = cfg.getProperty("ak");
		String sk = cfg.getProperty("sk");
		String method_path = cfg.getProperty("method_path");
		// Fields are joined by "_": [0] is the HTTP method and [1] the request path; the backup
		// branch also reads [2] as a volume name, so it needs at least three fields.
		String[] fields = method_path.split("_");
		String method = fields[0];
		String path = fields[1];
		
		// A missing or non-numeric times or sleep value throws NumberFormatException; sleep is in
		// seconds.
		int times = Integer.valueOf(cfg.getProperty("times"));
		String cookie = cfg.getProperty("Cookie");
		int sleep = Integer.valueOf(cfg.getProperty("sleep"));
		String snapshotId = "";
		
		String TOKEN = postrequest.fetchToken(adminURL, ak, sk);
		
		// ====get方法
		if(method.equals("get")) {
			for ( int i = 0; i < times; i ++) {
				
				System.out.println("get方法");
				System.out.println("测试地址：" + adminURL);
				System.out.println("接口信息：" + path);
				System.out.println("ak ：" + ak);
				System.out.println("sk ：******");
				
				if ( TOKEN == "" ) {System.out.println("ak sk 获取 Token 失败，请检查有效性。");}
				else {
					getrequest.get(adminURL, path, TOKEN);
					System.out.println(path + " 第 " + (i + 1) + " 次 验证。\n");
					// 执行间隔
					try {
						Thread.sleep(sleep * 1000);
					} catch (InterruptedException eGetMethod) {
						eGetMethod.printStackTrace();
					}
					
					// 是否为执行完成
					if(i == times - 1) {System.out.println("全部完成\n");}
					else {System.out.println("完成第 " + (i + 1) + " 次测试。\n");}			
				}
			}
		}
		
		// ----------- post方法 ----------
		if(method.equals("post")) {
			
			for ( int i = 0; i < times; i ++) {
				
				System.out.println("post方法");
				System.out.println("测试地址：" + adminURL);
				System.out.println("接口信息：" + path);
				System.out.println("cookie：******");
				System.out.println("执行次数：" + times);
				System.out.println("执行间隔：" + sleep + "秒");
				
				
				// TOKEN
				
				if ( path.contains("/api/v1/login") ) {
				    // The token is fetched again here, and a second time to print it.
				    if ( postrequest.fetchToken(adminURL, ak, sk).equals("") ) {
				    	System.out.println("Token : null");}
				    else {System.out.println("Token : " + postrequest.fetchToken(adminURL, ak, sk));}
				}
				
				
				
				// 创建备份
				if ( path.contains("/api/internal/v1/volumes/") ){
					System.out.println("创建备份测试:");
					String pghost = adminURL.split(":")[1];			
					controlDB db = new controlDB(pghost);
					String volumeID = String.valueOf(db.fetchVolumesID(fields[2]));
					// volumesID -> volumeID
					path = path.replace("volumesID", volumeID);
					// The configured cookie value is sent as the dams_session cookie.
					postrequest.createBackup(adminURL, path, "dams_session=" + cookie);
					
					try {
						Thread.sleep(sleep * 1000);
					} catch (InterruptedException ePostMethod) {
						ePostMethod.printStackTrace();
					}
					
					// 是否为执行完成
					if(i == times - 1) {System.out.println("全部完成\n");}
					System.out.println("完成第 " + (i + 1) + " 个备份的创建。\n");
		
				}
				
				
				if ( path.contains("/restore/original")) {
					System.out.println("将快照恢复到原始主机:");
					postrequest.recovrToOriginal(adminURL, path, "snapshotId", "hostId", "hostIp");
					
					path.replace("{snapshotId}", snapshotId);
					
					try {
						Thread.sleep(sleep * 1000);
					} catch (InterruptedException ePostMethod) {
						ePostMethod.printStackTrace();
					}
					
					// 是否为执行完成
					if(i == times - 1) {System.out.println("全部完成\n");}
					System.out.println("完成第 " + (i + 1) + " 次原始主机恢复。\n");
				}
			}
		}
		
		// ----------- patch 方法 ---------
		
		if ( method.equals("patch")) {
			for ( int i = 0; i < times; i ++) {
				
				System.out.println("patch方法");
				System.out.println("测试地址：" + adminURL);
				System.out.println("接口信息：" + path);
				System.out.println("cookie：******");
				System.out.println("执行次数：" + times);
				System.out.println("执行间隔：" + sleep + "秒");
				
				System.out.println("-- path -- " + path);
				
				String pghost = adminURL.split(":")[1];		
			    controlDB db = new controlDB(pghost);
				
				String remoteHost = adminURL.split(":")[1].replace("//", "");
				controlRemoteFile crf = new controlRemoteFile(remoteHost);
				// Because the path starts with "/", split gives an empty [0], so [2] is the second
				// segment; [3] is the starting version and [4] the interval in minutes.
				String volumeName = path.split("/")[2];
				System.out.println( "volumeName : " + volumeName );
				int volumeId = db.fetchVolumesID(volumeName);
				
				// 快照修改 
				if ( path.contains("versionTime") ) {
					System.out.println("修改快照时间:(非标准接口访问)");
					// 获取id、存储路径、oldVersion、newVersion、时间间隔（分）
					String storePath = db.folderPath(volumeName);
					int sid = 12539; // 占位值，循环中会被覆盖
					String oldVersion = db.oldVersion(sid);	
					String newVersion = path.split("/")[3];
					// Minutes to milliseconds; for example, 30 gives 30 * 60 * 1000 = 1,800,000.
					long intervalMillis = Long.valueOf(path.split("/")[4]) * 60 * 1000;
					
					// 获取volume下的snapshotList
					ArrayList<snapshotBean> snapshotList;
					System.out.println("volumeID = " + volumeId );
					snapshotList = db.snapshotIDlist( volumeId );
					
					// 循环通过 newVersion、oldVersion 修改版本号
					for ( int j = 0; j < snapshotList.size(); j ++ ) {
						
						// 获取对应id；
						snapshotBean snap = snapshotList.get(j);
						oldVersion = db.oldVersion(snap.getId());
						
						// newVersion - 时间间隔
						newVersion = ck.date2Newversion( ck.millisecond2Date( ck.date2Millisecond( ck.version2date(newVersion) ) - intervalMillis ) );
						System.out.println(" 共 " + snapshotList.size() +" 个修改 ，第 " + ( j + 1 ) + " 个修改，newVersion : " + newVersion + " ，oldVersion : " + oldVersion );
										
						String command = "zfs rename " + storePath + "@" + oldVersion + " @" + newVersion;
						System.out.println("command : " + command + "\n");
						// The database version changes only when the remote rename reports
						// success, so the database and the dataset stay in step.
						if ( crf.changeFolderVersion( command ) ) {db.changeSnapshotVersion( snap.getId() , newVersion);}
						
						try {
							// A fixed one-second pause between renames, separate from the
							// configured per-round sleep.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					try {
						Thread.sleep(sleep * 1000);
					} catch (InterruptedException ePostMethod) {
						ePostMethod.printStackTrace();
					}
					
					// 是否为执行完成
					if(i == times - 1) {System.out.println("全部完成\n");}
					System.out.println("完成第 " + (i + 1) + " 个快照的时间修改。\n");
				}				
			}
		}
		
		

	}

}
