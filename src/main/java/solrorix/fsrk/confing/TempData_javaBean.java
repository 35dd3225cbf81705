/*
 * Holds a get_temperature reply as a list of readings, oldest first. Each reading carries an id, a
 * date-time and a temperature as text, and is read only through getters.
 */
package solrorix.fsrk.confing;

import java.util.List;

/**
 * The server's reply to get_temperature: a member's readings, oldest first.
 */
public class TempData_javaBean {
	private List<ParamsEntity> params;

	public List<ParamsEntity> getParams() {
		return params;
	}

	public static class ParamsEntity {
		private String tempid;
		private String datetime;
		private String temperature;

		public String getTempid() {
			return tempid;
		}

		public String getDatetime() {
			return datetime;
		}

		public String getTemperature() {
			return temperature;
		}
	}
}
