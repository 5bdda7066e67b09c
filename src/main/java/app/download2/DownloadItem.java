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
	private String thumbnailName;
	private String author;
	private String type;
	private String uploadDate;
	private String host;
	private String fileName;
	private String dir;
	private String serverHost;
	private String fileKey;
	private String dirName;
	private String version;
	private String cdnHost;
	private String fileUrlPath;
	private String cdnDir;
	private String description;
	private String rating;
	private int progress;
	private String likeCount = "-1";
	private String dislikeCount = "-1";
	private String memo;
	private String fileNo;
	private String contentUrl;

	// 이 항목을 보여주는 목록 줄의 뷰 (DownloadTask 가 갱신)
	private ImageView actionButton;
	private TextView percentText;
	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	private View completedView;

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
		return thumbnailName + "_" + type;
	}
	/** 벨소리(mp3) 파일인지 */
	public boolean isRingtone() {
		return fileName != null && fileName.toLowerCase().endsWith(".mp3");
	}
	
  public void setSize(long size) {
    this.size = size;
	}
	public void setDescription(String description) {
		this.description = description;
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
	public void setDislikeCount(String dislikeCount) {
		this.dislikeCount = dislikeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
	public void setRating(String rating) {
		this.rating = rating;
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
	public void setThumbnailName(String thumbnailName) {
		this.thumbnailName = thumbnailName;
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
	public String getThumbnailName() {
		return thumbnailName;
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
	public String getDescription() {
		return description;
	}
	public String getFullPath() {
		return AppConfig.downloadDir+title;
	}
	public String getTitle() {
		return title;
	}
	public String getDownloadCount() {
		if("".equals(dislikeCount)) return "-1";
		return dislikeCount;
	}
	public String getLikeCount() {
		if("".equals(likeCount)) return "-1";
		return likeCount;
	}
	public String getVersion() {
		return version;
	}
	public String getRating() {
		return rating;
	}
	public String getFileKey() {
		return fileKey;
	}
	public String getFileName() {
		return fileName;
	}
	public String getDownloadUrl() {
	   return "http://"+host+"/"+dir+"/"+fileName;
	}
	
	public String getCdnUrl() {
		return "http://"+serverHost+"/"+dirName+"/"+fileKey;
	}
	public String getDetailText() {
		return detail;
	}
}
