package solrorix.fsrk.confing;

import java.util.List;

/**
 * The server's reply to get_member: the account's family members.
 */
public class MemberJavaBean {
	private List<Member> params;

	public List<Member> getParams() {
		return params;
	}

	/**
	 * One family member. gender is "0" (girl) or "1" (boy), birthday is Unix seconds as text and
	 * avatar is the hex of image bytes ("" for none).
	 */
	public static class Member {
		private String memberid;
		private String name;
		private String gender;
		private String birthday;
		private String avatar;

		public String getMemberid() {
			return memberid;
		}

		public void setMemberid(String memberid) {
			this.memberid = memberid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
