package billing;

/**
 * Stand-in for the carrier-billing (휴대폰 결제) service, which can't be had here.
 * It answers unpaid: every request fails with a message that says so, and the web
 * bridge hands that message back to the page.
 */
public class PaymentClient {

	public static final String UNPAID = "UNPAID: 휴대폰 결제 서비스를 사용할 수 없어 결제되지 않았습니다.";

	public void requestFiltering(String merchantId, String userId, String cuid, String productId,
			String productType, String productName, String dateFrom, String dateTo, String totalPrice,
			String unitPrice, String qty, String transactionId, String carrier) {
		throw new IllegalStateException(UNPAID);
	}

	public void requestBilling(String merchantId, String userId, String cuid, String productId,
			String productType, String productName, String dateFrom, String dateTo, String totalPrice,
			String unitPrice, String qty, String preroleKey, String retUrl, String cpId,
			String ctnChkYn, String mac, String agent, String carrier) {
		throw new IllegalStateException(UNPAID);
	}
}
