package event;

import java.util.Vector;

import garredor.GameCanvas;
import unnamed.Actor;
import unnamed.CharacterManager;
import unnamed.MessageBox;
import unnamed.RandomUtil;

/**
 * 显示一组文本的消息框，启用时随机抽取其中几条
 */
public final class CompositeEvent extends EventNode
{
	private String[] lines;
	private short glyph;
	private byte onYesIndex = -1;
	private byte onNoIndex = -1;
	private byte onDoneIndex = -1;
	private EventNode onYes,onNo,onDone;
	private boolean enableFallback;
	private short[] code;
	private byte kind;

	private byte duration;
	private static final byte[] GROUP =
	{
		10,40,50
	};
	
	public CompositeEvent(String[] lines,short glyph,byte duration,boolean enableFallback,byte kind ,short[] code)
	{
		this.lines = lines;
		this.glyph = glyph;
		this.duration = duration;
		this.enableFallback=enableFallback;
		this.kind = kind;
		this.code = code;
	}

	public CompositeEvent copy(){
		return new CompositeEvent(lines,glyph,duration,enableFallback,kind,code);
	}
	public  short[] getCode() {
		return code;
	}
	public  byte getKind() {
		return kind;
	}
	
	public byte  getDuration(){
		return duration;
	}
	public void setOnYes(EventNode onYes)
	{
		this.onYes = onYes;
	}
	public void setOnDone(EventNode onDone){
		this.onDone = onDone;
	}
	public void setOnNo(EventNode onNo)
	{
		this.onNo = onNo;
	}

	public void setOnDoneIndex(byte onDoneIndex)
	{
		this.onDoneIndex = onDoneIndex;
	}
	
	public void setOnYesIndex(byte onYesIndex)
	{
		this.onYesIndex = onYesIndex;
	}

	public void setOnNoIndex(byte onNoIndex)
	{
		this.onNoIndex = onNoIndex;
	}
	private static Vector deck=new Vector();
	public void execute()
	{
		for(Actor actor=CharacterManager.getInstance().getFirstActor();actor!=null;actor=actor.getNext()){
			actor.reset();
		}
		if (enableFallback){
			deck.removeAllElements();
			for(int i=0;i!=lines.length;i++){
				deck.addElement(lines[i]);
			}
			int total=0;
			int count=lines.length > 3 ? 3 : lines.length;
			int[] prefix=new int[count];
			for(int i=0;i<count;i++){
				total+=GROUP[i];
				prefix[i]=total;
			}
			int s=RandomUtil.nextInt(total,true);
			int n=1;
			for(int i=0;i<count;i++){
				if (s<prefix[i]) {n=i+1; break;}
			}
			String[] chosen=new String[n];
			for(int i=0;i<n;i++){
				int idx=RandomUtil.nextInt(deck.size(),true);
				chosen[i]=(String)deck.elementAt(idx);
				deck.removeElementAt(idx);
			}
			GameCanvas.setNextScreen(new MessageBox(chosen,glyph,this));
		}
		else
		{
			GameCanvas.setNextScreen(new MessageBox(lines,glyph,this));
		}
	}

	public void executeOnYes()
	{
		if (onYes!=null) onYes.execute();
	}
	
	public void executeOnNo()
	{
		if (onNo!=null) onNo.execute();
	}

	public EventNode getOnDone() {
		return onDone;
	}

	public void executeOnDone()
	{
		if (onDone!=null) onDone.execute();
	}

	protected void link(EventNode[] events)
	{
		if (onYesIndex!=-1) onYes=events[onYesIndex];
		if (onNoIndex!=-1) onNo=events[onNoIndex];
		if (onDoneIndex!=-1) onDone=events[onDoneIndex];
	}
}
