// Stand-in for the vendor's reading-time analytics (not available here): it records nothing.
package com.ellavel.apptime;

import java.util.Date;

public class SetApptime {
	public SetApptime(Date start, String type, String id, String from) {
	}

	public void up_end_time(Date start, Date end, String id, String flag) {
	}
}
