/*
 * Receives the result code and response body of one HTTP request.
 */
package app.callback;

/**
 * HTTP 요청 결과 전달 (0: 성공, -99: 서버 오류, -100: 연결 시간 초과, -101: 기타 오류)
 */
public interface ActionCallback {
	void onHttpResult(int resultCode, String data);
}
