/*
 * Dialogue box drawn as a title strip and a text panel, with an optional portrait sprite; its
 * message is word-wrapped and shown linesPerPage lines at a time. showPaged (with portrait) or
 * showSimple (without) lays out both boxes and then calls paginate. handleKey turns pages and
 * calls the listener's finish after the last one, and draw paints the current page. The static
 * mirrorState and lastTitle are shared by all instances: each change of title flips the panel
 * between the bottom and the top of the screen. draw needs loadFrame to have set frameImage first.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import event.DialogEvent;

public final class TextBox 
{
	// 본문 옆에 그려지는 스프라이트(없을 수 있음)
	private SpriteAnimation portrait;
	
	// 페이지로 나뉜 텍스트 줄 배열
	private String[] lines;
	
	// 텍스트 페이지 수
	private int pageCount;
	
	// 현재 보여지는 텍스트 페이지 번호
	private int pageIndex;
	
	// 한 페이지에 표시되는 텍스트 줄 수
	private int linesPerPage = 3;
	
	// 제목 영역 레이아웃 정보
	private LayoutBox titleArea;
	
	// 텍스트 영역 레이아웃 정보
	private LayoutBox textArea;
	
	// 첫 줄 글자가 시작될 x좌표
	private int textX;
	
	// 첫 줄 글자가 시작될 y좌표
	private int textY;
	
	// 텍스트 줄 사이의 간격
	private int lineSpacing = 2;
 
	// 텍스트 제목이 출력될 x좌표
	private int titleX;
	
	// 텍스트 제목 줄의 y좌표
	private int titleY;
	
	// 창 위치(하단/상단) 상태. 제목이 바뀔 때마다 0 과 1 사이를 오간다.
	private static int mirrorState = 1;
	
	// 마지막 텍스트 제목
	private static String lastTitle;
	
	// 텍스트 제목 폰트
	private Font titleFont;
	
	// 본문 텍스트 폰트
	private Font textFont;
	
	// 대화창 이벤트 리스너
	private DialogEvent listener;
	
	// 대화창 배경 이미지
	public static Image frameImage;
	
	// 텍스트 제목
	private String title;
	
	/**
	* 기본 생성자
	* @param dialogEvent 대화창 이벤트 리스너
	* @param title 텍스트 제목
	* @param portraitId 초상화 스프라이트의 애니메이션 번호
	* @param message 텍스트 본문
	*/
	public TextBox(DialogEvent dialogEvent, String title, short portraitId, String message)
	{
		// Layout reads LoadingScreen.screenWidth and screenHeight, so these must be set before
		// construction.
		showPaged(dialogEvent, title, portraitId, message);
	}
	
	/**
	* 시스템 메시지용 생성자
	* @param dialogEvent 대화창 이벤트 리스너
	* @param title 메시지 제목
	* @param message 텍스트 본문
	*/
	public TextBox(DialogEvent dialogEvent, String title, String message)
	{
		showSimple(dialogEvent, title, message);
	}
	
	/**
	 * Leaves every field unset, so a show method must run before handleKey or draw.
	 */
	protected TextBox()
	{
	}
	
	public final void showPaged(DialogEvent dialogEvent, String title, short portraitId, String message)
	{
		// 필요시 반전
		if (lastTitle == null)
		{
			// The first box ever shown only records its title, keeping the initial mirrorState of
			// 1, which is the bottom layout.
			lastTitle = title;
		}
		else if (!lastTitle.equals(title))
		{
			lastTitle = title;
			
			// 반전 현재 상태 갱신. 0 과 1 사이 반복.
			mirrorState = (mirrorState + 1) % 2;
		}
		
		// 제목
		this.titleFont = LoadingScreen.normalFont;
		this.title = title;
		// Both boxes are reused across calls through reset rather than reallocated.
		if (this.titleArea == null)
		{
			this.titleArea = new LayoutBox(0, 0, 0);
		}
		else
		{
			this.titleArea.reset(0, 0, 0);
		}
		this.titleArea.setContentWidth(this.titleFont.stringWidth(title));
		this.titleArea.setContentHeight(this.titleFont.getHeight());
		
		// 텍스트 영역
		this.textFont = LoadingScreen.smallFont;
		if (this.textArea == null)
		{
			this.textArea = new LayoutBox(3, 0, 1);
		}
		else
		{
			this.textArea.reset(3, 0, 1);
		}
		this.textArea.setWidth(LoadingScreen.screenWidth);
		// 초상화
		this.portrait = new SpriteAnimation(portraitId);
		 
		int totalLineHeight;
		// The content height is the larger of three text lines or the portrait. For example, with
		// a small font height of 12, 3*12 + 2*2 = 40, so a 48-high portrait sets 48, while a
		// 32-high one leaves 40.
		if ((totalLineHeight = this.linesPerPage * this.textFont.getHeight() + (this.linesPerPage - 1) * this.lineSpacing) > this.portrait.getHeight())
		{
			this.textArea.setContentHeight(totalLineHeight);
		}
		else
		{
			this.textArea.setContentHeight(this.portrait.getHeight());
		}		
		
		// 텍스트 위치(하단이거나, 상단)
		if (mirrorState == 1)
		{
			// Bottom layout: the panel sits flush with the bottom edge, the unmirrored portrait at
			// the content's left, the text one pixel right of the portrait, and the title strip at
			// the left just above the panel.
			this.textArea.setY(LoadingScreen.screenHeight - this.textArea.getHeight());
			
			this.portrait.setMirror(0);
			this.portrait.setX(this.textArea.getContentX() - this.portrait.getOriginX());
			this.textX = this.textArea.getContentX() + this.portrait.getWidth() + 1;
			this.titleArea.setX(0);
			this.titleArea.setY(this.textArea.getY() - this.titleArea.getHeight());
			this.titleArea.setStyle(0);
			this.textArea.setStyle(1);
		}
		else
		{
			// Top layout: the panel sits at y 0, the portrait is flipped to the content's right
			// end, the text starts at the content's left, and the title strip is right-aligned
			// just below the panel.
			this.textArea.setY(0);
			this.portrait.setMirror(1);
			this.portrait.setX(this.textArea.getContentX() + this.textArea.getContentWidth() - this.portrait.getWidth() - this.portrait.getOriginX());
			this.textX = this.textArea.getContentX();
			this.titleArea.setX(LoadingScreen.screenWidth - this.titleArea.getWidth());
			this.titleArea.setY(this.textArea.getY() + this.textArea.getHeight());
			this.titleArea.setStyle(1);
			this.textArea.setStyle(0);
		}			
		
		// Aligns the portrait's bottom, after subtracting its origin, with the content's bottom.
		this.portrait.setY(this.textArea.getContentY() + this.textArea.getContentHeight() - this.portrait.getHeight() - this.portrait.getOriginY());
		this.textY = this.textArea.getContentY() + (this.textArea.getContentHeight() - totalLineHeight) / 2;
		
		// 제목 위치
		this.titleX = this.titleArea.getX() + this.titleArea.getWidth() / 2;
		this.titleY = this.titleArea.getY() + (this.titleArea.getHeight() - this.titleFont.getHeight()) / 2;
		
		this.listener = dialogEvent;
		
		// Wrapping reads the sized textArea and the portrait, so paginate must come after the
		// layout.
		paginate(message);		
	}
	
	/**
	 * Like showPaged, but it clears the portrait, makes the content exactly three lines high, sets
	 * the panel x to 0 and starts the text at the content's top-left corner.
	 */
	public final void showSimple(DialogEvent dialogEvent, String title, String message)
	{
		// 필요시 반전
		if (lastTitle == null)
		{
			lastTitle = title;
		}
		else if (!lastTitle.equals(title))
		{
			lastTitle = title;
			
			// 반전 현재 상태 갱신. 0 과 1 사이 반복.
			mirrorState = (mirrorState + 1) % 2;
		}
		
		// 제목
		this.titleFont = LoadingScreen.normalFont;
		this.title = title;
		// Cleared so paginate wraps to the full content width and draw skips the sprite.
		this.portrait = null;
		if (this.titleArea == null)
		{
			this.titleArea = new LayoutBox(0, 0, 0);
		}
		else
		{
			this.titleArea.reset(0, 0, 0);
		}
		this.titleArea.setContentWidth(this.titleFont.stringWidth(title));
		this.titleArea.setContentHeight(this.titleFont.getHeight());
		
		// 텍스트 영역
		this.textFont = LoadingScreen.smallFont;
		if (this.textArea == null)
		{
			this.textArea = new LayoutBox(3, 0, 1);
		}
		else
		{
			this.textArea.reset(3, 0, 1);
		}
		this.textArea.setWidth(LoadingScreen.screenWidth);
		int totalLineHeight = this.linesPerPage * this.textFont.getHeight() + (this.linesPerPage - 1) * this.lineSpacing;
		this.textArea.setContentHeight(totalLineHeight);
		
		this.textArea.setX(0);
		 
		// 텍스트 위치(하단이거나, 상단)
		if (mirrorState == 1)
		{
			this.textArea.setY(LoadingScreen.screenHeight - this.textArea.getHeight());

			this.titleArea.setX(0);
			this.titleArea.setY(this.textArea.getY() - this.titleArea.getHeight());
			this.titleArea.setStyle(0);
			this.textArea.setStyle(1);
		}
		else
		{
			this.textArea.setY(0);
			this.titleArea.setX(LoadingScreen.screenWidth - this.titleArea.getWidth());
			this.titleArea.setY(this.textArea.getY() + this.textArea.getHeight());
			this.titleArea.setStyle(1);
			this.textArea.setStyle(0);
		}			
		
		// 제목 위치
		this.titleX = this.titleArea.getX() + this.titleArea.getWidth() / 2;
		this.titleY = this.titleArea.getY() + (this.titleArea.getHeight() - this.titleFont.getHeight()) / 2;
		this.textY = this.textArea.getContentY();
		this.textX = this.textArea.getContentX();
		
		this.listener = dialogEvent;
		
		paginate(message);		
	}	
	
	/**
	 * A null message keeps the previous lines, pageCount and pageIndex.
	 */
	private void paginate(String message)
	{
		if (message != null)
		{
			if (this.portrait != null)
			{
				// Width beside the portrait less a one-pixel gap, matching the textX offset of the
				// bottom layout.
				this.lines = TextWrapper.wrap(message, this.textArea.getContentWidth() - this.portrait.getWidth() - 1, LoadingScreen.smallFont);
			}
			else
			{
				this.lines = TextWrapper.wrap(message, this.textArea.getContentWidth(), LoadingScreen.smallFont);
			}
				
			
			// Ceiling division: 7 lines at 3 per page give 7/3 = 2, plus 1 for the remainder, so 3
			// pages; 0 lines give 0 pages.
			this.pageCount = this.lines.length / this.linesPerPage;
			
			if (this.lines.length % this.linesPerPage != 0)
			{
				this.pageCount++;
			}
			
			this.pageIndex = 0;
		}
	}
 
	/**
	 * Only the FIRE or NUM5 bits act. Each press turns one page, and on the last page, or with
	 * zero pages, it calls listener.finish and returns true, the only case that returns true.
	 */
	public final boolean handleKey(int keyState)
    {
        if ((keyState & (KeyCodes.MASK_FIRE | KeyCodes.MASK_NUM5)) != 0)
        {
            boolean completeNow = false;

            if (this.pageIndex < this.pageCount - 1)
            {
                ++this.pageIndex;
            }
            else
            {
            	completeNow = true;
            }
            
            if (completeNow)
            {
            	this.listener.finish();

            	return true;
            }
        }
        return false;
    }
 
	public final void draw(Graphics graphics)
    {
        this.titleArea.paint(graphics);
        // The clip confines the title to the strip's content area; it stays set to the text
        // content area once draw returns.
        graphics.setClip(this.titleArea.getContentX(), this.titleArea.getContentY(), this.titleArea.getContentWidth(), this.titleArea.getContentHeight());
        graphics.setFont(this.titleFont);
        graphics.setColor(0xFEF079);
        graphics.drawString(this.title, this.titleX, this.titleY, Graphics.HCENTER | Graphics.TOP);

        this.textArea.paint(graphics);
        graphics.setClip(this.textArea.getContentX(), this.textArea.getContentY(), this.textArea.getContentWidth(), this.textArea.getContentHeight());
        // frameImage is anchored at the content's right edge, so any part wider than the content
        // is cut off on the left by the clip.
        graphics.drawImage(frameImage, this.textArea.getContentX() + this.textArea.getContentWidth(), this.textArea.getContentY(), Graphics.RIGHT | Graphics.TOP);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(this.textFont);

        // Draws up to linesPerPage lines starting at pageIndex*linesPerPage; the second condition
        // stops early on a short last page, so 7 lines on page 2 draw only index 6.
        for (int i = 0; i < this.linesPerPage && i + this.pageIndex * this.linesPerPage < this.lines.length; ++i)
        {
        	graphics.drawString(this.lines[i + this.pageIndex * this.linesPerPage], this.textX, this.textY + i * (this.textFont.getHeight() + this.lineSpacing), Graphics.LEFT | Graphics.TOP);
        }

        // The portrait is drawn last, over the frame and the text, and still inside the text clip.
        if (this.portrait != null)
        {
        	this.portrait.draw(graphics);
        }
    }
 
	/**
	 * Loads the shared frame only while frameImage is null, so later calls do nothing; it must run
	 * before the first draw.
	 */
	public static void loadFrame() throws IOException
	{
		if (frameImage == null)
		{
			frameImage = Image.createImage("/resources/inter/frame/b/bg2.png");
		}
	}
}
