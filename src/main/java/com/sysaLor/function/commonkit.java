/*
 * Converts timestamps between three forms: a compact version string "yyyyMMdd-HHmmss", a
 * "yyyy-MM-dd HH:mm:ss" date string, and epoch milliseconds, logging each conversion to standard
 * output.
 */
package com.sysaLor.function;

import java.text.SimpleDateFormat;
import java.util.Date;

public class commonkit {

	public String version2date( String version ) {
		
		version = version.replace("-", " ");
		StringBuilder sb = new StringBuilder( version );
		// Each insert index counts the characters already inserted, so "yyyyMMdd HHmmss" becomes
		// "yyyy-MMdd HHmmss", then "yyyy-MM-dd HHmmss", then "yyyy-MM-dd HH:mmss", then
		// "yyyy-MM-dd HH:mm:ss"; input shorter than 13 characters throws
		// StringIndexOutOfBoundsException.
		sb.insert(4, "-");
		sb.insert(7, "-");
		sb.insert(13, ":");
		sb.insert(16, ":");
		
		String date = sb.toString();
		System.out.println("将 " + version + " 格式转化为时间:" + date );
		
		return date;
	}
	
	
	public long date2Millisecond( String date ) {
		
		try{     
            SimpleDateFormat sdf =new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            // Parsed in the JVM default time zone; any parse failure is rethrown as
            // IllegalArgumentException.
            Date d1 = sdf.parse(date);
            
            long millsecond = d1.getTime();
            System.out.println("日期转化毫秒：" + date + "  -> " + millsecond);
            return millsecond;
            
            }catch(Exception edate2Millisecond){
            	throw new IllegalArgumentException(edate2Millisecond);
            }  	
	}
	
	public String millisecond2Date(long Time){
	    // 把毫秒转换成日期 
	    Date date = new Date();  
	    date.setTime(Time);  
	    // 格式化日期格式 
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // Formats in the default time zone, so it reverses date2Millisecond on the same JVM.
	    String datetime = format.format(date); 
	    
	    System.out.println("毫秒 " + Time + " 转化为时间：" + datetime);
	    return datetime;  
	}

	public String date2Newversion( String date ) {
		String newversion = "";
		date = date.replace("-", "");
		date = date.replace(":", "");
		// Reverses version2date: "yyyy-MM-dd HH:mm:ss" loses its dashes and colons, and the
		// remaining space becomes the dash of "yyyyMMdd-HHmmss".
		newversion = date.replace(" ", "-");
		
		System.out.println("将新日期 " + date + " 转化为新version " + newversion);
		return newversion;
	}
}
