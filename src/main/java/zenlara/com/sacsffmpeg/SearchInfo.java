package zenlara.com.sacsffmpeg;

/**
 * API 검색 정보용 구조체
 */
public class SearchInfo {
	// 검색용 카테고리
	String 	  	section;	// 검색 대상 섹션
	/**
	 * The fields are package-private and there is no constructor, so callers fill them directly.
	 */
	int   	 	FID;		// 검색 대상 FID
	int      	IID;		// 검색 대상 IID

	// 검색 조건 값
	int      	RID;
}
