package unnamed;

import garredor.GameCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 백그라운드 스레드에서 리소스를 로딩하는 화면의 추상 클래스.<br />
 * 로딩, 진행 정도, 키 이벤트, 업데이트와 페인팅에 대한 처리를 정의한다.
 */
public abstract class LoadingScreen implements Runnable
{
	/**	
	 * 스크린의 가로 길이.<br />
	 * 	실제 스크린의 크기 = (screenWidth, screenHeight)
	 */
	public static int screenWidth;
	
	/**
	 * 스크린의 세로 길이.<br />
	 * 	실제 스크린의 크기 = (screenWidth, screenHeight)
	 */
	public static int screenHeight;
	
	/**
	 * 작은 글자용 폰트
	 */
	public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * 일반 글자용 폰트
	 */
    public static Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    /**
	 * 굵은 글자용 폰트
	 */
	public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	/**
	 * 리소스 로딩의 진행 정도 (0 ~ 100)
	 */
	public int progress = 0;
	
	/**
	 * 키 눌림 이벤트 처리
	 * @param keyCode 눌린 키
	 */
	public abstract void onKeyDown(int keyCode);
	
	/**
	 * 키 뗌 이벤트 처리
	 * @param keyCode 뗀 키
	 */
	public abstract void onKeyUp(int keyCode);
	
	/**
	 * 리소스 로딩
	 */
	public abstract void load();
	
	/**
	 * 리소스 해제
	 */
	public abstract void unload();
	
	/**
	 * 페인팅
	 * @param g 그래픽스 객체
	 */
	public abstract void paint(Graphics g);
	
	/**
	 * 내부 로직 처리
	 */
	public abstract void tick();

	/**
	 * 리소스 로딩의 진행정도
	 * @return 리소스 로딩의 진행 정도
	 */
	public final int getProgress() 
	{
		return progress;
	}	
	
	/**
	 * 백그라운드 스레드 시작
	 */
	public final void startLoading()
	{
		// Each call starts another thread, so calling this twice runs load twice at the same time.
		new Thread(this).start();
	}
	
	/**
	 * 백그라운드 스레드 실행
	 */
	public void run()
	{
		try
		{
			load();
			// Progress reaches 100 only after load returns without throwing, so a progress of 100
			// means the load succeeded.
			progress = 100;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On an exception, progress drops back to 0 and the error is reported to GameCanvas;
			// Errors other than Exceptions are not caught here.
			progress = 0;
			GameCanvas.setError(e);
		}
	}	
}
