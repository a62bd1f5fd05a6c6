/*
 * Wraps a ParticleEffect as a scene2d actor. act moves the effect to the actor's centre in stage
 * coordinates and advances it, and draw renders it with the stage's batch. start and
 * allowCompletion pass straight to the effect.
 */
package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleEffectActor extends Actor 
{
	
	ParticleEffect particleEffect;
	/**
	 * Reused each frame for the coordinate conversion instead of allocating a vector.
	 */
	Vector2 acc = new Vector2();
	
	public ParticleEffectActor(ParticleEffect particleEffect)
	{
		super();
		
		this.particleEffect = particleEffect;
	}
	
	@Override
	public void act(float delta) 
	{
		super.act(delta);
		
		// The centre is converted to stage coordinates because the effect is drawn in the batch's
		// coordinates, not the actor's local ones.
		acc.set(getWidth() / 2, getHeight() / 2);
		localToStageCoordinates(acc);
		particleEffect.setPosition(acc.x, acc.y);
		
		particleEffect.update(delta);	
	}	
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		particleEffect.draw(batch);
	}	
	
	public void start() 
	{
		particleEffect.start();
	}	
	
	public void allowCompletion() 
	{
		particleEffect.allowCompletion();
	}	
}
