/*
 * Actor that slides toward a destination by 20 units per move on each axis, snapping once it is
 * within 20. It can head back to its construction point or slide up to another actor. Each new
 * heading reselects the action from the target Gauge's health.
 */
package unnamed;

public final class SlideAnimation extends Actor {

	private static final int SPEED = 20;
	
	private final int originX;
	private final int originY;
	
	public Gauge target;

	public SlideAnimation() {
		this.originX = 0;
		this.originY = 0;
	}
	
	public SlideAnimation(final Gauge target, final int x, final int y) {
		this.originX = x;
		this.originY = y;
		
		posX = x;
		posY = y;
		flipX = false;
			
		this.target = target;
	}
	
	/**
	 * The other animation's gauge applies the skill against this one's gauge and returns that
	 * result.
	 */
	public final int strike(final SlideAnimation slideAnim, final Skill skill) {
		return slideAnim.target.applySkill(this.target, skill);
	}
	
	/**
	 * A speed is set even when already at the origin, but move snaps at once because the distance
	 * is 0.
	 */
	public final void returnToOrigin() {
		if (posX > originX) {
			destX = originX;
			velX = -SPEED;
			setDefaultAction();
		} else {
			destX = originX;
			velX = SPEED;
			setDefaultAction();
		}
		if (posY > originY) {
			destY = originY;
			velY = -SPEED;
			setDefaultAction();
		} else {
			destY = originY;
			velY = SPEED;
			setDefaultAction();
		}
	}

	/**
	 * Stops depth units short of the starter on the side this actor approaches from. For example,
	 * from x=200 toward a starter at 50 with depth 30, destX is 80. The vertical destination is
	 * the starter's own y.
	 */
	public final void startSlideFrom(final Actor starter, final int depth) {
		if (posX > starter.posX) {
			destX = starter.posX + depth;
			velX = -SPEED;
			setDefaultAction();
		} else {
			destX = starter.posX - depth;
			velX = SPEED;
			setDefaultAction();
		}
		if (posY > starter.posY) {
			destY = starter.posY;
			velY = -SPEED;
			setDefaultAction();
		} else {
			destY = starter.posY;
			velY = SPEED;
			setDefaultAction();
		}
	}
	
	public final void snapToDestination() {
		prePosX = posX = destX;
		prePosY = posY = destY;
	}
	
	/**
	 * Example: posX 100 toward destX 45 steps to 80, then 60; the remaining 15 is under 20, so it
	 * snaps to 45. prePos keeps the last position before the step.
	 */
	@Override
	public final void move() {
		if (Math.abs(posX - destX) < SPEED) {
			prePosX = posX = destX;
		} else {
			prePosX = posX;
			posX += velX;
		}
		if (Math.abs(posY - destY) < SPEED) {
			prePosY = posY = destY;
		} else {
			prePosY = posY;
			posY += velY;
		}
	}
	
	public final boolean isFinished() {
		return isActionOver();
	}
	
	/**
	 * An empty gauge gives action 6. Otherwise health at or above 30% gives 0, and below gives 5.
	 * With maxHp 100 the threshold is 100*3/10 = 30, so hp 29 gives 5.
	 */
	@Override
	public final void setDefaultAction() {
		if (!target.isEmpty()) {
			if (target.hp >= target.maxHp * 3 / 10) {
				changeAction(0);
			} else {
				changeAction(5);
			}
		} else {
			changeAction(6);
		}
	}

}
