/*
 * Draws an image twice when it has a positive burn level: once normally, then once more with
 * additive blending. The burn level is set through setBurn. A tween manager is held for animating
 * effects, and the origin is centred for scaling or rotation about the middle.
 */
package sk.lanbetor.beatmania.screens.elements;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;

import app.tween.FloatHolder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class EffectImage extends Image 
{	
	private Tween effectTween;
	private TweenManager tweenManager;
	
	private FloatHolder x = new FloatHolder();
	private FloatHolder y = new FloatHolder();
	private FloatHolder scale = new FloatHolder();
	private FloatHolder scaleX = new FloatHolder();
	private FloatHolder scaleY = new FloatHolder();
	private FloatHolder burn = new FloatHolder();
	
	private float baseX;
	private float baseY;
	
	Color c = Color.WHITE;
	
	public EffectImage(Texture texture, TweenManager tweenManager)
	{
		super(texture);		
		
		this.tweenManager = tweenManager;
		
		// Starts the scale holder at 1, the neutral scale.
		this.scale.value = 1.0f;
		
		// Centres the origin using the texture's width and height, taken from the super
		// constructor.
		setOrigin(getWidth() / 2.0f, getHeight() / 2.0f);
	}	
		
	public void triggerEffect(float delta)
	{				
	}	
	
	private void burn(TweenEquation easing, int microseconds, float strength)
	{		
		if (effectTween != null)
		{
			effectTween.pause();
			effectTween.kill();
			effectTween = null;
		}
		
		setBurn(strength);
		effectTween = Tween.to(burn, 1, microseconds / 1000000f)
			.target(0.0f)
			.ease(easing)
			.start(tweenManager);
	}	
		
	public void setBurn(float newValue)
	{
		this.burn.value = newValue;
	}
	
		
	private int randomWithRange(int min, int max)
	{
		int range = (max - min) + 1;     
		return ((int)(Math.random() * range) + min);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{		
		super.draw(batch, parentAlpha);
		
		// Draw once more additively to brighten the image while burning
		if (burn.value > 0)
		{
			// Additive blending adds this second pass's colour onto what is already drawn, so
			// higher burn values brighten the image more.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			// The burn value is passed as the alpha for this pass, so a burn of 0.5 adds half the
			// image's colour.
			super.draw(batch, burn.value);
			// Puts back normal alpha blending so that later actors in the same batch are not drawn
			// additively.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		}
	}
}
