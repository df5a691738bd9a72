package unnamed;

/**
 * WanderAi (이동 패턴 AI)를 위한 Actor Applier 구현
 */
public final class WanderAi implements Applier
{	
	/**
	 * Actor 객체의 참조
	 */
	public Actor host;
	
	// WanderAi 타입 (설정 배열의 인덱스)
	private byte kind;
	
	/**
	 * 이벤트 처리 한도 틱 수
	 */
	private final int[] turnLimits = { 10, 20 };
	
	/**
	 * 이동 대기 틱 수
	 */
	private final int[] waitLimits = { 60, 10 };
	
	/**
	 * 이동 진행 틱 수 
	 */
	private final int[] stepLimits = { 60,   5 };
	
	/**
	 * 이동 진행 중 경과 틱 수
	 */
	private int stepCount;
	
	/**
	 * 이동 대기 중 경과 틱 수
	 */
	private int waitCount;
	
	/**
	 * 이벤트 처리 경과 횟수
	 */
	private int turnCount;
	
	/**
	 * 현재 이동 중인지에 대한 여부
	 */
	private boolean moving;
	
	/**
	 * 방향 결정 시 기준 위치와의 거리 한도 
	 */
	private static final int[] distanceLimits = { 6, 4 };
	
	/** 
	 * WanderAi 활성화 여부
	 */
	private boolean active = true;
	
	/**
	 * 정지 전 유예한 이벤트 횟수
	 */
	private int bumpCount = 0;

	/**
	 * AI 생성식 인스턴스화 생성자
	 * @param actor 부착할 대상 Actor 
	 * @param kind 이동 AI의 종류
	 */
	public WanderAi(Actor actor, byte kind)
	{
		this.kind = kind;
		// kind indexes two-entry arrays, so it must be 0 or 1. The counters start at random
		// values.
		this.waitCount = RandomUtil.nextInt(this.waitLimits[this.kind], true);
		this.stepCount = RandomUtil.nextInt(this.stepLimits[this.kind], true);
		this.turnCount = RandomUtil.nextInt(this.turnLimits[this.kind], true);
		this.moving = false;
		this.host = actor;
		actor.addApplier(this);
	}
	
	/**
	 * 인스턴스 재설정  
	 */
	public final void reset()
	{
		this.host.removeApplier(this);
		this.host.addApplier(this);
		this.host.stop();
		this.moving = false;
		this.waitCount = RandomUtil.nextInt(this.waitLimits[this.kind], true);
		this.stepCount = RandomUtil.nextInt(this.stepLimits[this.kind], true);
		this.turnCount = RandomUtil.nextInt(this.turnLimits[this.kind], true);
		this.bumpCount = 0;
	}
	
	/**
	 * AI 비활성화
	 */
	public final void deactivate()
	{
		this.active = false;
	}
	
	/**
	 * AI 활성화
	 */
	public final void activate()
	{
		this.active = true;
		// Resumes only if the actor was mid-move and is standing on a cell.
		if (this.moving && this.host.isOnCell())
		{
			this.host.move(this.chooseDirection());
		}
	}
	
	/**
	 * AI 활성화 여부
	 * @return 활성화 여부
	 */
	public final boolean isActive()
	{
		return this.active;
	}
	
	// 기준 위치에서 너무 멀면 그쪽 방향, 아니면 이동 가능한 임의 방향
	private byte chooseDirection()
	{
		// Once the actor is the limit distance or more from its origin on an axis, a fixed
		// direction is returned instead of a random one.
		if (this.host.getTileX() >= this.host.getOriginX() + distanceLimits[this.kind])
		{
			return 0;
		}
		
		if (this.host.getTileX() <= this.host.getOriginX() - distanceLimits[this.kind])
		{
			return 1;
		}
		
		if (this.host.getTileY() >= this.host.getOriginY() + distanceLimits[this.kind])
		{
			return 2;
		}
		
		if (this.host.getTileY() <= this.host.getOriginY() - distanceLimits[this.kind])
		{
			return 3;
		}
		
		byte direction;
		int tries = 0;
		// Makes up to 8 random tries. The result may still be blocked, so callers check canMove
		// again.
		do
		{
			direction = (byte)RandomUtil.nextInt(4, true);
		}
		while (!this.host.canMove(direction) && ++tries < 8);
		return direction;
	}
	
	/**
	 * Actor 객체를 위한 이동 업데이트
	 */
	public final void update()
	{
		if (!this.moving)
		{
			if (this.waitCount < this.waitLimits[this.kind])
			{
				++this.waitCount;
			}
			else 
			{
				this.waitCount = 0;
				
				byte direction = this.chooseDirection();
				// If blocked, the actor stays idle and waits out another full wait period.
				if (this.host.canMove(direction))
				{
					this.moving = true;
					this.host.move(direction);
				}
			}
		}
		else if (this.host.isOnCell())
		{
			if (this.stepCount < this.stepLimits[this.kind])
			{
				++this.stepCount;
			}
			else 
			{
				byte direction = this.chooseDirection();
				
				// If blocked, moving stays true and the next step period tries again.
				if (this.host.canMove(direction))
				{
					this.host.move(direction);
				}
				this.bumpCount = 0;
				this.stepCount = 0;
			}
		}
	}
	
	/**
	 * 이벤트 발생 시 처리
	 * @param sender 이벤트를 발생시킨 Actor 객체
	 */
	public final void handle(Actor sender)
	{
		if (this.active)
		{
			++this.turnCount;
			
			// Within a period, the first event is tolerated and later ones stop the sender.
			// Reaching the turn limit stops it and ends the move.
			if (this.turnCount < this.turnLimits[this.kind])
			{
				if (this.bumpCount < 1)
				{
					++this.bumpCount;
				}
				else
				{
					sender.stop();
				}
			}
			else
			{
				this.turnCount = 0;
				this.bumpCount = 0;
				sender.stop();
				this.moving = false;
			}
		}
		else
		{
			// While inactive, every event stops the sender.
			sender.stop();
		}
	}
}
