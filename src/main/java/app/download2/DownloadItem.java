/*
 * Holds one downloadable file as filled in through setters, and derives from those fields the ids
 * and URLs the list code uses. getDownloadId forms the key of BuyListAdapter's task map, and three
 * getters build http URLs from different host, directory and name fields. The item also keeps the
 * widgets of the list row showing it, set by setViews from getChildView, so a download task can
 * draw progress on that row.
 */
package app.download2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.AppConfig;

public class DownloadItem {
	private String detail;
	private String title;
	private long size;
	private int index;
	private String contsNo;
	private String author;
	private String type;
	private String remainDayS;
	private String host;
	private String fileName;
	private String dir;
	private String serverHost;
	private String fileKey;
	private String dirName;
	private String remainDayD;
	private String cdnHost;
	private String fileUrlPath;
	private String cdnDir;
	private String sendGift;
	private String popscoreYn;
	private int progress;
	/**
	 * Both counts start at "-1", and the getters also map an empty string to "-1", so callers read
	 * "-1" whether the value was never set or set blank.
	 */
	private String remainCountS = "-1";
	private String remainCountD = "-1";
	private String memo;
	private String fileNo;
	private String contentUrl;

	// 이 항목을 보여주는 목록 줄의 뷰 (DownloadTask 가 갱신)
	private ImageView actionButton;
	private TextView percentText;
	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	private View completedView;

	/**
	 * Replaces all five references at once; the getters return null until the item is first bound
	 * to a row.
	 */
	public void setViews(ImageView actionButton, TextView percentText, ProgressBar progressBar, LinearLayout progressLayout, View completedView) {
		this.actionButton = actionButton;
		this.percentText = percentText;
		this.progressBar = progressBar;
		this.progressLayout = progressLayout;
		this.completedView = completedView;
	}
	public ImageView getActionButton() {
		return actionButton;
	}
	public TextView getPercentText() {
		return percentText;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public LinearLayout getProgressLayout() {
		return progressLayout;
	}
	public View getCompletedView() {
		return completedView;
	}
	public void setFileNo(String fileNo) {
		this.fileNo = fileNo;
	}
	public String getFileNo() {
		return fileNo;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	/** 다운로드 작업 구분값: 컨텐츠번호_타입 */
	public String getDownloadId() {
		// Content "123" with type "S" gives "123_S", and a null field appears as "null". The
		// delete menu in BuyListAdapter rebuilds the same format, so both must change together.
		return contsNo + "_" + type;
	}
	/** 벨소리(mp3) 파일인지 */
	public boolean isRingtone() {
		// Lowercasing lets ".MP3" match too; a null name is never a ringtone.
		return fileName != null && fileName.toLowerCase().endsWith(".mp3");
	}
	
  public void setSize(long size) {
    this.size = size;
	}
	public void setSendGift(String sendGift) {
		this.sendGift = sendGift;
	}
	public void setCdnHost(String xcdnHost) {
		this.cdnHost = xcdnHost;
	}
	public void setServerHost(String xserverHost) {
		this.serverHost = xserverHost;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setRemainCountD(String remainCountD) {
		this.remainCountD = remainCountD;
	}
	public void setRemainCountS(String remainCountS) {
		this.remainCountS = remainCountS;
	}
	public void setRemainDayD(String remainDayD) {
		this.remainDayD = remainDayD;
	}
	public void setRemainDayS(String remainDayS) {
		this.remainDayS = remainDayS;
	}
	public void setPopscoreYn(String popscoreYn) {
		this.popscoreYn = popscoreYn;
	}
	public void setFileUrlPath(String fileUrlPath) {
		this.fileUrlPath = fileUrlPath;
	}
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setContsNo(String contsNo) {
		this.contsNo = contsNo;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setCdnDir(String cdndir) {
		this.cdnDir = cdndir;
	}
	public void setDirName(String dirname) {
		this.dirName = dirname;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getProgress() {
		return progress;
	}
	public String getMemo() {
		return memo;
	}
	public String getContsNo() {
		return contsNo;
	}
	public String getAuthor() {
		return author;
	}
	public String getFileUrl() {
	  return "http://"+cdnHost+"/"+cdnDir+"/"+(fileUrlPath.replaceAll(" ", "%20"));
	}

	public String getType() {
		return type;
	}
	public long getSize() {
		return size;
	}
	public String getSendGift() {
		return sendGift;
	}
	public String getFullPath() {
		// The title is appended directly, so downloadDir must already end with a separator; the
		// title doubles as the local file name.
		return AppConfig.downloadDir+title;
	}
	public String getTitle() {
		return title;
	}
	public String getRemainCountD() {
		// "".equals is null-safe, so a null count comes back as null, not "-1".
		if("".equals(remainCountD)) return "-1";
		return remainCountD;
	}
	public String getRemainCountS() {
		if("".equals(remainCountS)) return "-1";
		return remainCountS;
	}
	public String getRemainDayD() {
		return remainDayD;
	}
	public String getPopscoreYn() {
		return popscoreYn;
	}
	public String getFileKey() {
		return fileKey;
	}
	public String getFileName() {
		return fileName;
	}
	public String getDownloadUrl() {
	   // Unlike getFileUrl, the name is not escaped; BuyListAdapter passes this URL to
	   // DownloadTask.
	   return "http://"+host+"/"+dir+"/"+fileName;
	}
	
	public String getCdnUrl() {
		return "http://"+serverHost+"/"+dirName+"/"+fileKey;
	}
	public String getDetailText() {
		return detail;
	}
}
