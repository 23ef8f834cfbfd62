package zenlara.com.sacsffmpeg;

/**
 * 전역변수를 Property단위로 지정하여 관리한다.
 * 자기 자신을 생성하고 전역변수들을 접근하는 싱글톤 형태의 객체
 */
public class Properties {

	/**
	 * Created lazily. getInstance is synchronized so that concurrent first calls share one
	 * instance.
	 */
	private static Properties mInstance = null;

	// 레이아웃 조정용 변수
	public  int minHeight = 0;

	/** 생성자 */
	protected Properties() {
		;
	}

	/** 기본 인스턴스를 리턴 한다.  */
	public static synchronized Properties getInstance() {
		if (mInstance == null) {
			mInstance = new Properties();
		}
		return mInstance;
	}
}
