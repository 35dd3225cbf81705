package solrorix.fsrk.confing;

import android.graphics.Point;

/**
 * One reading as a chart point and a record row: its date parts, its °C value as text and the
 * place where the chart draws it.
 */
public class PointBean {
	private String id;
	private String day;
	private String month;
	private String time;
	private String year;
	private String y;
	private String submit;
	private Point point;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}
}
