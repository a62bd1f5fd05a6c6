/*
 * Keeps particle-effect templates in effects and, at the same index, a pool that makes EffectGroup
 * copies of that template. obtainScaled takes a copy from a random pool, scales its motion to the
 * tempo and records its length. EffectGroup.free restores the template's motion before returning
 * the copy, so each use starts from the template's values. scale and setScreenSize change only the
 * templates.
 */
package app.effects;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

/**
 * The particle effects of one list file, each with its own pool. The gameplay draws them in beat
 * time (a second of effect time is one beat), so their timings count thousandths of a beat.
 */
public class EffectList implements Disposable {

    private final Array<ParticleEffect> effects = new Array<>();
    private final Array<Pool<EffectGroup>> pools = new Array<>();

    public void add(final ParticleEffect effect) {
        effects.add(effect);
        // Each pool's newObject copies this one template, so a pool only ever holds copies of its
        // own effect.
        pools.add(new Pool<EffectGroup>() {
            @Override
            protected EffectGroup newObject() {
                return new EffectGroup(effect, this);
            }
        });
    }

    public void scale(float scale) {
        for (ParticleEffect effect : effects) {
            effect.scaleEffect(scale);
        }
    }

    /**
     * The effects spawn over the whole screen around their position.
     */
    public void setScreenSize(int width, int height) {
        for (ParticleEffect effect : effects) {
            for (ParticleEmitter emitter : effect.getEmitters()) {
                // setHigh changes only the upper end of each spawn range.
                emitter.getSpawnWidth().setHigh(width);
                emitter.getSpawnHeight().setHigh(height);
            }
        }
    }

    /**
     * Starts one of the effects, picked at random. Its motion is scaled by 60 / bpm, so particles
     * keep their speed on screen at any tempo; its length is counted in measures of the given
     * number of beats.
     */
    public EffectGroup obtainScaled(float bpm, int beats) {
        // MathUtils.random(n) includes n, so every pool can be chosen; with no effects added the
        // call fails, so at least one add must come first.
        EffectGroup group = pools.get(MathUtils.random(pools.size - 1)).obtain();
        // A pooled group keeps its old length, so the length is reset before the maximum is taken.
        group.length = 0;
        for (ParticleEmitter emitter : group.getEmitters()) {
            if (bpm != 0) {
                // At 120 bpm the factor is 0.5. A bpm of 0 leaves the motion unscaled, and a
                // negative bpm is used as its absolute value.
                emitter.scaleMotion(60f / Math.abs(bpm));
            }
            // A delay of 0 and a duration of 4000 with beats 4 give 1000; beats of 0 would give an
            // infinite length.
            group.length = Math.max(group.length, (emitter.getDelay().getLowMax() + emitter.getDuration().getLowMax()) / beats);
        }
        group.start();
        return group;
    }

    @Override
    public void dispose() {
        for (ParticleEffect effect : effects) {
            effect.dispose();
        }
    }

    /**
     * A copy of a template effect that knows its pool, so it can return itself.
     */
    public static class EffectGroup extends ParticleEffect {
        private final ParticleEffect template;
        private final Pool<EffectGroup> pool;
        private float length;

        EffectGroup(ParticleEffect template, Pool<EffectGroup> pool) {
            super(template);
            this.template = template;
            this.pool = pool;
        }

        /**
         * The longest emitter delay plus duration, in thousandths of a measure.
         */
        public float getLength() {
            return length;
        }

        /**
         * Returns the effect to its pool with its template's motion.
         */
        public void free() {
            reset(false);
            for (int i = 0; i < getEmitters().size; i++) {
                // Emitters are matched by index, which holds because the copy was made from this
                // template. This undoes the scaleMotion of obtainScaled, which would otherwise
                // build up across reuses.
                getEmitters().get(i).matchMotion(template.getEmitters().get(i));
            }
            pool.free(this);
        }
    }
}
