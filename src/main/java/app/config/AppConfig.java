/*
 * Holds mutable static settings that the rest of the app reads directly: the server address,
 * shared query parameters, agent code, download folder and page addresses.
 */
package app.config;

import android.os.Environment;

/**
 * 앱 설정값. 실행 환경(서버, 저장 위치)에 맞게 바꿀 수 있도록 static 필드로 둔다.
 */
public abstract class AppConfig {

	/** 웹 서비스 주소 (페이지는 bm/ 아래에 있음) */
	public static String baseUrl = "http://m.webapp.example/";

	/** 앱이 웹 페이지에 붙이는 공통 파라미터 */
	public static String appParams = "appYN=Y&appOS=AND";

	/** 에이전트 코드 (버전 문자열 version^agent^package) */
	public static String agent = "bigfilemini";

	/** 다운로드 폴더 (경로를 이어 붙여 쓰므로 / 로 끝남) */
	public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BigFileMini/";

	/** 신고, 선물, 평가 페이지 (co_id 를 뒤에 붙임) */
	public static String singoUrl = baseUrl + "bm/contents/singo.php?co_id=";
	/**
	 * These three addresses are built once when the class initializes, so changing baseUrl later
	 * leaves them pointing at the old server.
	 */
	public static String sunmulUrl = baseUrl + "bm/contents/sunmul.php?co_id=";
	public static String scoreUrl = baseUrl + "bm/contents/popscore.php?co_id=";

	/** 실시간보기 재생 중 여부 */
	public static boolean liveActive = false;

	/** 받는 중인 파일의 임시 접미사 */
	public static String tempSuffix = ".tmp";
}
