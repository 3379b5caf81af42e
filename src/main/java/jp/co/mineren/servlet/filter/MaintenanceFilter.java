/*
 * Shows a maintenance page in place of the IP filter's 403. For addresses the inherited rules
 * would refuse, denyAccess writes the file named by maintenance-filepath when it is readable and
 * stops the chain; otherwise it returns false and the request continues as normal. Addresses the
 * rules allow never see the page.
 */
package jp.co.mineren.servlet.filter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class MaintenanceFilter extends IPAddressFilter{
	private File maintenanceFile;

	public void init(FilterConfig filterConfig) throws ServletException {
		super.init(filterConfig);
		try {
			String fileName = filterConfig.getInitParameter("maintenance-filepath");
			// A missing parameter makes new File(null) throw NullPointerException. The error is
			// printed and maintenanceFile stays null, so existsFile reports false and no request
			// is held back.
			this.maintenanceFile = new File(fileName);
		} catch (Exception e) {
			System.out.println("MaintenanceFilter:init()  get File Error!");
		}
		//デバッグ
		if (debug) {
			System.out.println(filterConfig.getInitParameter("maintenance-filepath"));
		}
	}
	@Override
	protected boolean denyAccess(ServletRequest request, ServletResponse response) throws IOException {
		if (existsFile(maintenanceFile)) {
			if (debug) System.out.println("Denied access: " + request.getRemoteAddr());
			writePage(request, response, maintenanceFile);
			return true;
		}
		return false;
	}
	private void writePage(ServletRequest request, ServletResponse response,  File file){
		try {
			// The file is read as Shift_JIS and copied in chunks of 1024 chars. Read or write
			// errors are only printed, and denyAccess still returns true.
			response.setContentType("text/html; charset=Shift_JIS");
			PrintWriter pw = response.getWriter();

			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis,"Shift_JIS");
			char[] buf = new char[1024];
			int length = 0;
			while ((length = isr.read(buf,0,1024)) != -1) {
				pw.write(buf, 0, length);
			}
			isr.close();
			pw.close();
		} catch (FileNotFoundException e) {
			System.out.println("MaintenanceFilter maintenance file not found!");
		} catch (Exception e) {
			System.out.println("MaintenanceFilter Exception occur!" +e);
		}
	}
	private boolean existsFile(File file) {
		try {
			if (file == null || !file.canRead()) {
				return false;
			}
			return true;
		} catch (SecurityException e) {
			System.out.println("MaintenanceFilter:existsFile SecurityException occur!");
			return false;
		}
	}

}
