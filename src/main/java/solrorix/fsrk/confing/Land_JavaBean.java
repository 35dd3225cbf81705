package solrorix.fsrk.confing;

import java.util.List;

/**
 * The server's reply to login and other_login.
 */
public class Land_JavaBean {
	private List<ParamsEntity> params;

	public List<ParamsEntity> getParams() {
		return params;
	}

	public static class ParamsEntity {
		private String accountid;

		public String getAccountid() {
			return accountid;
		}
	}
}
