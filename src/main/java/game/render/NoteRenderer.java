/*
 * Draws one frame of the playfield into a SpriteBatch: particle effects, judgment labels, receptor
 * rows, hold bodies with caps and heads, tap notes, mines, hit flashes, glow overlays, bar objects
 * and receptors. render takes the current row index and the time in microseconds, derives a scroll
 * offset from that row's bpm, and then places each visible row by beat distance or, when a
 * constant speed is set, by time distance. Most working values live in fields that render
 * overwrites as it goes. Only the beat timers, effect lists, effect spawn time, last beat and last
 * hit offsets carry over between calls. drawSprite and drawStretchedSprite do every placement,
 * mirroring y for downscroll.
 */
package game.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.assets.GameAssetManager;
import app.assets.SettingsEngine;
import app.chart2.ChartRow;
import app.chart2.NoteObject;
import app.chart2.NoteType;
import app.chart2.ReceptorRow;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import app.effects.EffectList.EffectGroup;
import app.lane.BeatLabel;
import app.lane.ScaledSpriteBar;
import app.lane.SpriteBar;
import app.screens.GameplayScreen;

public class NoteRenderer implements Disposable
{
	static
	{
		new Color(1f, 1f, 0f, 1f);
	}

	/**
	 * Row where the hold being drawn ends; null at the start of each render call.
	 */
	ChartRow holdTail;
	/**
	 * Row where the hold being drawn starts; its per-lane arrays (holding, dropped, completed,
	 * release beats) decide how the hold looks.
	 */
	ChartRow holdHead;
	Sprite noteSprite;
	/**
	 * Screen offset of the hold's tail row, computed the same way as positionY.
	 */
	float tailY;
	float holdLength;
	/**
	 * Microseconds of the hold's duration still to be covered while stepping through rows.
	 */
	int holdRemaining;
	/**
	 * Lane value passed to the hold sprite lookups: the lane itself while held, otherwise lane +
	 * 4.
	 */
	int laneAssociation;
	/**
	 * Half a beat in microseconds at the chart bpm, or 400000 when bpm is zero; passed to labels,
	 * receptor rows and bar objects.
	 */
	int timingWindow;
	float holdHeight;
	/**
	 * Region height of the hold body sprite before it is cut for the last partial tile, restored
	 * right after.
	 */
	int savedRegionHeight;
	float alpha;
	/**
	 * Microseconds since the hold's end time, or 0 when the gap from that end to the tail row is
	 * shorter than noteWidth.
	 */
	int headDistance;
	/**
	 * Screen offset where the hold body stops and the head arrow is drawn.
	 */
	float tailOffset;
	float noteY;

	/**
	 * Per player, the lane index (col + player × lanes per player) of the label object picked from
	 * its active row.
	 */
	int[] laneIndexes = { 0, 0 };
	Vector2 noteOffset = null;
	/**
	 * Per player, the active row index from the controller; 0 is treated as no active row.
	 */
	int[] laneRowIndex = { 0, 0 };
	NoteObject currObj;
	/**
	 * Per player, the label or bar object picked this frame, or null.
	 */
	NoteObject[] laneNotes = { null, null };
	boolean holdFound;
	boolean isHoldRoll;
	Array<EffectGroup> effects = new Array<EffectGroup>();
	/**
	 * Set to -1 for a player with an active row and compared with each object's height; it is not
	 * raised inside the lane loop, so the last qualifying lane wins.
	 */
	int[] laneX = { -1, -1 };
	/**
	 * Lanes across both sides: the count passed in, doubled for split modes.
	 */
	final int laneCount;

	private ChartRow currentRow;
	private float beat;
	/**
	 * Scroll correction for the time elapsed since the current row.
	 */
	private float scrollOffset;
	/**
	 * timeOffset is the time difference between the current time and the row time
	 * expressed as beat.
	 */
	private float timeOffset;
	/**
	 * The time difference, in microseconds between the current time and the time
	 * of the current row.
	 */
	private int rowTimeDelta;
	/** Scroll rate divided by 60. */
	private float beatsPerSecond;
	/**
	 * Integer part of the current row's beat, used to notice when a new whole beat is reached.
	 */
	private int lastBeatInt;
	private float absSpeed;
	/**
	 * Largest delay + duration found among the emitters of the last spawned effect group.
	 */
	private float explosionEnd;
	/**
	 * Brightness for the glow overlays.
	 */
	private float scaleFactor;
	/**
	 * Scale for the glow overlays.
	 */
	private float tapHoldScale = 0f;
	/**
	 * Sprite height kept across a stretched draw so it can be put back.
	 */
	private float savedHeight;
	private ChartRow thisRow;
	private NoteType noteType;
	private int index;
	private int laneNumber;
	private int rowIndex;
	/** Vertical position of the row being drawn. */
	private float positionY = 0.0f;
	/** Row position relative to the bottom offset. */
	private float normalizedPos = 0.0f;
	/**
	 * A microsecond difference whose reference point depends on the step that sets it.
	 */
	private int judgeDelta = 0;
	private float tapHoldAlpha = 0;
	private boolean passed = false;
	/**
	 * Row bpm after clamping, kept before a constant speed replaces scrollRate, so timing windows
	 * follow the chart.
	 */
	private float bpm = 0;
	/**
	 * The current scroll rate of the chart.
	 */
	private float scrollRate = 0.0f;
	private boolean dizzy = false;
	private boolean stealth = false;
	/**
	 * Time in microseconds after which another fill effect may spawn.
	 */
	private int nextEffectTime = 0;
	// The measure line whose beat effect has been spawned.
	private ChartRow effectRow;
	/**
	 * Set to 0.12 on each new whole beat and decreased by delta; receptors are drawn at scale 1 +
	 * explodeTimer.
	 */
	private float explodeTimer = 0f;
	/**
	 * Set to 1 on a row whose beat is exactly 3 modulo 4 and decreased by 2 × delta; handed to the
	 * screen as fade alpha.
	 */
	private float hitTimer = 0f;
	/**
	 * Per player, the hit offset of the last label drawn; read through getLaneValue.
	 */
	private int[] lastHitOffsets = { 0, 0 };
	private GameplayScreen game;
	private ChartRow[] rows;
	/**
	 * Hold window of scroller 0 in microseconds, used for the hold fade and head distance.
	 */
	private int noteWidth;
	/**
	 * Roll window of scroller 0, used for the roll fade.
	 */
	private int laneSpan;
	/**
	 * Late limit of scroller 0; a tap whose hit offset is below it counts as hit.
	 */
	private int judgeLimit;
	/**
	 * Constant speed setting; any non-zero value makes notes scroll by time instead of beat.
	 */
	private float playSpeed;
	private boolean useTimeScale;
	private boolean reverse;

	/**
	 * Reads the chart rows, the windows of scroller 0 and the engine settings once; a split mode
	 * uses scroller 0's windows for both sides too.
	 */
	public NoteRenderer(GameplayScreen g, int count)
	{
		this.laneCount = count * ((!g.getController().getSong().getMode().isSplit()) ? 1 : 2);
		game = g;
		rows = g.getController().getSong().getChart().getRows();
		noteWidth = g.getController().getSong().getScroller(0).getHoldWindow();
		laneSpan = g.getController().getSong().getScroller(0).getRollWindow();
		judgeLimit = g.getController().getSong().getScroller(0).getLateLimit();
		playSpeed = g.getGame().getEngine().getCmod();
		useTimeScale = playSpeed != 0;
		dizzy = g.getGame().getEngine().getEffect() == SettingsEngine.Effect.DIZZY;
		stealth = g.getGame().getEngine().getAppearance() == SettingsEngine.Appearance.STEALTH;
		reverse = g.getGame().getEngine().isReverse();
	}

	/**
	 * Returns y unchanged; every tap and mine position passes through it.
	 */
	private float adjustY(float y, NoteType type, ChartRow row)
	{
		return y;
	}

	/**
	 * Returns false and draws nothing when the sprite is null or game.isTouchInside rejects its
	 * box. In downscroll both y and the y scale are negated, so the sprite is mirrored about y =
	 * 0. A brightness other than 1 multiplies the color's rgb at alpha 1 and resets the sprite to
	 * white afterwards. A non-white color at brightness 1 is set but not reset. The alpha argument
	 * goes to sprite.draw as alpha modulation.
	 */
	private boolean drawSprite(SpriteBatch batch, Sprite sprite, float x, float y, float scaleX, float scaleY,
								float rotation, float alpha, float brightness, Color color)
	{
		if (sprite == null) return false;
		if (!game.getGame().getEngine().isUpscroll())
		{
			y = -1 * y;
		}
		// The box tested is the origin-adjusted position with the unscaled width and height.
		if (game.isTouchInside(x - sprite.getOriginX(), y - sprite.getOriginY(), sprite.getWidth(),
				sprite.getHeight()))
		{
			sprite.setPosition(x - sprite.getOriginX(), y - sprite.getOriginY());
			sprite.setScale(scaleX, (game.getGame().getEngine().isUpscroll()) ? scaleY : -scaleY);
			sprite.setRotation(rotation);
			// For example brightness 0.5 with white gives rgb 0.5 at full opacity.
			if (brightness != 1f)
			{
				sprite.setColor(color.r * brightness, color.g * brightness, color.b * brightness, 1f);
			}
			else if (color != Color.WHITE)
			{
				sprite.setColor(color);
			}
			sprite.draw(batch, alpha);
			// Sprites are shared between lanes and frames, so the tint is cleared before the next
			// draw.
			if (brightness != 1f) sprite.setColor(Color.WHITE);
			return true;
		}
		return false;
	}

	/**
	 * Same placement, mirroring and coloring as drawSprite. The sprite's height is set to the
	 * given value only for this draw and then restored. The visibility test still uses the
	 * original height.
	 */
	private void drawStretchedSprite(SpriteBatch batch, Sprite sprite, float x, float y, float height, float scaleX,
									float scaleY, float rotation, float alpha, float brightness, Color color)
	{
		if (sprite == null) return;
		if (!game.getGame().getEngine().isUpscroll())
		{
			y = -1 * y;
		}
		if (game.isTouchInside(x - sprite.getOriginX(), y - sprite.getOriginY(), sprite.getWidth(),
				sprite.getHeight()))
		{
			sprite.setPosition(x - sprite.getOriginX(), y - sprite.getOriginY());
			savedHeight = sprite.getHeight();
			sprite.setSize(sprite.getWidth(), height);
			sprite.setScale(scaleX, (game.getGame().getEngine().isUpscroll()) ? scaleY : -scaleY);
			sprite.setRotation(rotation);
			if (brightness != 1f)
			{
				sprite.setColor(color.r * brightness, color.g * brightness, color.b * brightness, 1f);
			}
			else if (color != Color.WHITE)
			{
				sprite.setColor(color);
			}
			sprite.draw(batch, alpha);
			if (brightness != 1f) sprite.setColor(Color.WHITE);
			sprite.setSize(sprite.getWidth(), savedHeight);
		}
	}

	/**
	 * Rotation in degrees by i modulo 4 for 0..15: remainder 1 gives 90, 2 gives -90, 3 gives 180,
	 * 0 gives 0. Any other value gives 0; for example lane 6 gives -90.
	 */
	private float getRotation(int i)
	{
		switch (i)
		{
		case 1:
		case 5:
		case 9:
		case 13:
			return 90;
		case 2:
		case 6:
		case 10:
		case 14:
			return -90;
		case 3:
		case 7:
		case 11:
		case 15:
			return 180;
		default:
			return 0;
		}
	}

	/**
	 * laneIndex is a player index, 0 or 1, since the array has two entries.
	 */
	public int getLaneValue(int laneIndex)
	{
		return lastHitOffsets[laneIndex];
	}

	@Override
	public void dispose()
	{
	}

	/**
	 * time is in microseconds, delta in seconds, and i is the index of the current row. Steps run
	 * in this order: beat timers, scroll offset, label pick, particles, labels and receptor rows
	 * when judges sit below, visible rows from back to front, hold effects, labels when judges sit
	 * on top, bar objects, receptors, then receptor rows when judges sit on top.
	 */
	public void render(SpriteBatch batch, int time, float delta, int i, boolean renderParticles)
	{
		// Hold and label state from the previous call must not leak into this one.
		holdHead = null;
		holdTail = null;
		noteOffset = null;
		currentRow = rows[i];
		beat = (currentRow.getBeat());
		if (lastBeatInt != (int) beat)
		{
			lastBeatInt = (int) beat;
			explodeTimer = 0.12f;
			// Only rows whose beat is exactly 3, 7, 11 and so on start the fade; fractional beats
			// never match.
			if (beat % 4f == 3f) hitTimer = 1f;

		}
		if (explodeTimer > 0) explodeTimer -= delta;
		else explodeTimer = 0;
		if (hitTimer > 0) hitTimer -= delta * 2;
		else hitTimer = 0;
		game.setFadeAlpha(hitTimer);
		scrollRate = currentRow.getBpm();
		// Clamped to ±5000 before it is used for scrolling and timing.
		if (scrollRate > 5000) scrollRate = 5000f;
		else if (scrollRate < -5000) scrollRate = -5000f;
		if (bpm != scrollRate) bpm = scrollRate;
		// The override comes after bpm is stored, so timing windows still follow the chart.
		if (useTimeScale) scrollRate = playSpeed;
		// When the next row shares this beat, the scroll is held with no offset and beatsPerSecond
		// keeps its previous value. Otherwise the offset moves on with the time since the row.
		// Example: scrollRate 120 gives 2 beats per second; 250000 µs later that is 0.5 beat, so
		// scrollOffset is -0.5 × scroll unit.
		if (i + 1 < rows.length && beat - rows[i + 1].getBeat() == 0)
			scrollOffset = 0f;
		else
		{
			beatsPerSecond = ((scrollRate / 60.0f));
			rowTimeDelta = (time - currentRow.getTime());
			timeOffset = ((rowTimeDelta / 1000000.0f) * beatsPerSecond);
			scrollOffset = ((-game.getScrollUnit()) * (timeOffset));
		}
		// Each player's label comes from its active row. noteOffset takes the sway of the last
		// object picked, and it shifts every note drawn this frame.
		for (int player = 0; player < game.getController().getSong().getMode().getPlayerCount(); player++)
		{
			laneNotes[player] = null;
			laneRowIndex[player] = game.getController().getActiveRow(player);
			if (laneRowIndex[player] > 0)
			{
				laneX[player] = -1;
				for (int col = 0; col < game.getController().getSong().getMode().getLanesPerPlayer(); col++)
				{
					// A row's objects are indexed by col + player × lanes per player.
					currObj = rows[laneRowIndex[player]].getObjects()[col + player
							* game.getController().getSong().getMode().getLanesPerPlayer()];
					if ((currObj instanceof BeatLabel
							|| currObj instanceof ScaledSpriteBar)
							&& currObj != null
							&& laneX[player] < currObj.getHeight())
					{
						laneIndexes[player] = col + game.getController().getSong().getMode().getLanesPerPlayer() * player;
						// The sway is sampled at the time since the row minus that lane's hit
						// offset, or 0 when none was recorded.
						noteOffset = (laneNotes[player] = currObj).getSway(
								time - rows[laneRowIndex[player]].getTime() - ((rows[laneRowIndex[player]].getHitOffsets()[col
										+ player * game.getController().getSong().getMode().getLanesPerPlayer()] == null) ? 0
												: rows[laneRowIndex[player]].getHitOffsets()[col
														+ player * game.getController().getSong().getMode().getLanesPerPlayer()]));
					}
				}

			}

		}

		// With no label picked, notes are drawn without sway.
		if (noteOffset == null)
		{
			noteOffset = Vector2.Zero;
		}

		// Particles run only at full effects quality and when the caller asks for them.
		if (game.getGame().getEngine().getGraphicsQuality().isFullEffects() && renderParticles)
		{
			// effectRow stops a measure line from spawning again on later frames while it stays
			// current. A fill can spawn again on the same row once time passes the new
			// nextEffectTime.
			if (currentRow.isBeatLine() && currentRow != effectRow)
			{
				if (currentRow.isMeasureLine())
				{
					// A measure line spawns a beat effect once. Other beat lines spawn a fill
					// effect only once nextEffectTime has passed, which spaces fills by the
					// longest emitter delay plus duration.
					EffectGroup group = game.getGame().getPlatformHelper().getEffectList()
							.obtainScaled(scrollRate, 4);
					explosionEnd = 0f;
					for (ParticleEmitter part : group.getEmitters())
					{
						if (explosionEnd < part.getDelay().getLowMax() + part.getDuration().getLowMax())
							explosionEnd = part.getDelay().getLowMax() + part.getDuration().getLowMax();
					}
					// Example: a group length of 2 at 2 beats per second gives row time + 4000.
					nextEffectTime = (currentRow.getTime() + (int) (group.getLength() * 4000f / beatsPerSecond));
					effects.add(group);
					effectRow = currentRow;
				}
				else if (time > nextEffectTime)
				{
					EffectGroup group = game.getGame().getPlatformHelper().getAccentList()
							.obtainScaled(scrollRate, 4);
					explosionEnd = 0f;
					for (ParticleEmitter part : group.getEmitters())
					{
						if (explosionEnd < part.getDelay().getLowMax() + part.getDuration().getLowMax())
							explosionEnd = part.getDelay().getLowMax() + part.getDuration().getLowMax();
					}
					// Example: explosionEnd 1.5 at 2 beats per second gives row time + 750.
					nextEffectTime = currentRow.getTime() + (int) (explosionEnd * 1000f / beatsPerSecond);
					effects.add(group);
				}
			}
			// Finished groups go back to their pool; the others advance by the scroll speed.
			for (EffectGroup g : effects)
			{
				if (g.isComplete())
				{
					effects.removeValue(g, true);
					g.free();
				}
				else
				{
					// Particles advance by |beats per second| × delta, halved above 150, so very
					// fast charts do not race through them.
					absSpeed = Math.abs(beatsPerSecond);
					if (absSpeed > 150) absSpeed = absSpeed / 2;
					g.draw(batch, Math.abs(absSpeed * delta));
				}
			}
		}
		// Half a beat in microseconds.
		timingWindow = (bpm != 0) ? (int) (60000000f / (bpm * 2)) : 400000;
		// With judges below, labels and receptor rows are drawn before the notes so the notes
		// cover them.
		if (!game.getGame().getEngine().isJudgesOnTop())
		{
			for (index = 0; index < game.getController().getSong().getMode().getPlayerCount(); index++)
			{
				// Only players with a picked label, an active row and a recorded hit offset are
				// drawn; the offset is kept for getLaneValue.
				if (laneNotes[index] != null
						&& laneRowIndex[index] > 0
						&& rows[laneRowIndex[index]].getHitOffsets()[laneIndexes[index]] != null)
				{
					lastHitOffsets[index] = rows[laneRowIndex[index]].getHitOffsets()[laneIndexes[index]];
					laneNotes[index].draw(game, batch,
							game.getLanePositions()[laneIndexes[index]], game.getScrollStart(),
							rows[laneRowIndex[index]].getHitOffsets()[laneIndexes[index]],
							time - rows[laneRowIndex[index]].getTime(),
							game.getController().getSong().getMode().getLanesPerPlayer() * index, timingWindow);
				}
			}
			// One receptor row per side: two in split modes, one otherwise.
			for (index = 0; index < ((game.getController().getSong().getMode().isSplit()) ? 2 : 1); index++)
			{
				ReceptorRow receptorRow = game.getController().getSong().getScroller(index).getLane(time);
				receptorRow.draw(game, batch, time, timingWindow,
						game.getLanePadOffset(index), delta);
			}
		}
		// Rows run from the last visible to the first, so nearer rows are drawn over farther ones.
		for (index = game.getController().getLastVisibleRow();
				index >= game.getController().getFirstVisibleRow();
				index--)
		{
			thisRow = rows[index];
			passed = thisRow.getTime() - time < 0;
			// Example without constant speed: current beat 10, row beat 12 and scrollOffset 0 give
			// 2 × scroll unit.
			positionY = (useTimeScale) ? (-game.getScrollUnit())
					* (((time - thisRow.getTime()) / 1000000.0f) * beatsPerSecond)
					: (-(beat - thisRow.getBeat()) * game.getScrollUnit()) + scrollOffset;
			// Rows more than half a note past the bottom offset are skipped.
			if (positionY > game.getBottomOffset() + game.getHalfNoteHeight()) continue;
			// The dizzy effect rotates taps by this ratio × 180 degrees.
			normalizedPos = positionY / game.getBottomOffset();
			for (laneNumber = 0; laneNumber < laneCount; laneNumber++)
			{
				noteType = thisRow.getNotes()[laneNumber];
				// A hold is drawn from its start row, or from a middle row when that row is the
				// first visible one. Its start and end indices must both be set.
				if ((noteType == NoteType.TAP_HOLD_START
						|| noteType == NoteType.TAP_HOLD_ROLL_START
						|| (index == game.getController().getFirstVisibleRow()
								&& noteType == NoteType.TAP_HOLD_DRAW_MIDDLE))
						&& thisRow.getHoldStarts()[laneNumber] != -1
						&& rows[thisRow.getHoldStarts()[laneNumber]].getHoldEnds()[laneNumber] != -1)
				{
					holdHead = rows[thisRow.getHoldStarts()[laneNumber]];
					holdTail = rows[holdHead.getHoldEnds()[laneNumber]];
					isHoldRoll = holdHead.getNotes()[laneNumber] == NoteType.TAP_HOLD_ROLL_START;

					if (game.getGame().getEngine().getGraphicsQuality().isAnimated())
					{
						// While the hold is held, a lane keeps a single effect, found by matching
						// the first emitter's x to the lane position.
						if (holdHead.getHolding()[laneNumber])
						{
							holdFound = false;
							for (PooledEffect piece : game.getHoldPieces())
							{
								if (piece.getEmitters().size > 0
										&& piece.getEmitters().get(0).getX() == game.getLanePositions()[laneNumber])
									holdFound = true;
							}
							if (!holdFound)
							{
								PooledEffect g = game.getHoldEffectPool().obtain();
								// A pooled effect is only added when it is complete or not already
								// listed.
								if (g.isComplete() || !game.getHoldPieces().contains(g, true))
								{
									g.setPosition((game.getGame().getEngine().isUpscroll())
											? game.getLanePositions()[laneNumber]
											: game.getLanePositions()[laneNumber],
											(game.getGame().getEngine().isUpscroll()) ? game.getScoreBarOffset()
													: -game.getScoreBarOffset());
									// A late or early start hit of more than 90000 µs gets 4
									// explosion particles and one of more than 45000 µs gets 6;
									// otherwise the count is left as is.
									if (holdHead.getHitOffsets()[laneNumber] != null
											&& Math.abs(holdHead.getHitOffsets()[laneNumber]) > 90000)
										g.findEmitter("Explosion").setMaxParticleCount(4);
									else if (holdHead.getHitOffsets()[laneNumber] != null
											&& Math.abs(holdHead.getHitOffsets()[laneNumber]) > 45000)
										g.findEmitter("Explosion").setMaxParticleCount(6);
									game.getHoldPieces().add(g);
								}

							}
						}
						else
							for (PooledEffect piece : game.getHoldPieces())
							{
								if (piece.getEmitters().size > 0
										&& piece.getEmitters().get(0).getX() == game.getLanePositions()[laneNumber])
									piece.allowCompletion();
							}
					}

					tailY = (useTimeScale)
							? (-game.getScrollUnit())
									* (((time - this.holdTail.getTime()) / 1000000.0f) * beatsPerSecond)
							: (-(beat - this.holdTail.getBeat()) * game.getScrollUnit()) + scrollOffset;

					float hl = 0f;
					// The walk starts with the hold's full duration in microseconds.
					holdRemaining = holdHead.getHoldDurations()[laneNumber];

					rowIndex = thisRow.getHoldStarts()[laneNumber];
					while (holdRemaining > 0
							&& rowIndex < thisRow.getHoldEnds()[laneNumber]
							&& rowIndex < rows.length - 1)
					{
						if (rows[rowIndex + 1].getTime() < (holdHead.getHoldDurations()[laneNumber] + holdHead.getTime()))
						{
							rowIndex++;
							break;
						}
						hl += rows[rowIndex + 1].getBeat()
								- rows[rowIndex].getBeat();
						holdRemaining -= rows[rowIndex + 1].getTime()
								- rows[rowIndex].getTime();
						rowIndex++;
					}

					if (rowIndex + 1 < rows.length && rows[rowIndex + 1].getTime() - rows[rowIndex].getTime() != 0)
					{
						hl += holdRemaining / (rows[rowIndex + 1].getTime() - rows[rowIndex].getTime());
					}

					holdLength = hl;

					// Example: lane 2 not held looks up sprites with 6.
					if (thisRow.getHoldStarts()[laneNumber] < 0
							|| ((!holdHead.getHolding()[laneNumber])))
					{
						laneAssociation = (laneNumber + 4);
					}
					else laneAssociation = laneNumber;

					noteSprite = game.getGame().getPlatformHelper().getHoldActiveSprite(laneAssociation,
							holdHead.getHolding()[laneNumber], isHoldRoll, holdHead.getDropped()[laneNumber],
							holdHead.getHitOffsets()[laneNumber] != null);
					// The body is tiled from the tail toward the head.
					noteY = tailY;
					// While held, the body ends at the score bar. A completed hold whose tail has
					// passed ends at its tail, giving no body. A released hold ends at its release
					// point, and any other hold ends at its head row.
					if (holdHead.getHolding()[laneNumber])
					{
						tailOffset = 0f;
					}
					else
					{
						tailOffset = (holdHead.getCompleted()[laneNumber]
								&& holdTail.getTime() < time) ? tailY
										: (holdHead.getReleaseBeats()[laneNumber] != null) ? ((!useTimeScale)
												? (-(beat - holdHead.getReleaseBeats()[laneNumber])
														* game.getScrollUnit()) + scrollOffset
												: (-game.getScrollUnit())
														* (((time - (holdHead.getTime()
																+ holdHead.getHoldDurations()[laneNumber]))
																/ 1000000.0f)
																* beatsPerSecond))
												: ((!useTimeScale)
														? (-(beat - holdHead.getBeat())
																* game.getScrollUnit()) + scrollOffset
														: (-game.getScrollUnit())
																* (((time - holdHead.getTime())
																		/ 1000000.0f)
																		* beatsPerSecond));
					}

					// headDistance drives the fade once the hold's end time has passed.
					headDistance = (holdTail.getTime() - holdHead.getTime() - holdHead.getHoldDurations()[laneNumber]
							- noteWidth >= 0)
									? time - (holdHead.getTime() + holdHead.getHoldDurations()[laneNumber]) : 0;
					// The fade value is passed as brightness, so a fading hold darkens at full
					// opacity. Example: noteWidth 250000 and headDistance 125000 give 1 - 0.375 =
					// 0.625. Dropped rolls use 0.5 and dropped holds use 0.25.
					if (isHoldRoll) alpha = (!holdHead.getDropped()[laneNumber]) ? (((time >= holdHead.getTime()
							&& !holdHead.getHolding()[laneNumber]))
									? (1f - ((float) headDistance / laneSpan * 0.5f))
									: 1f) : 0.5f;
					else alpha = (!holdHead.getDropped()[laneNumber]) ? (((time >= holdHead.getTime()
							&& !holdHead.getHolding()[laneNumber]))
									? (1f - ((float) headDistance / noteWidth * 0.75f))
									: 1f) : 0.25f;
					// Rolls drawn with hold sprites (no roll sprites loaded) use additive blending,
					// which is set back to normal alpha blending before the head is drawn.
					if (isHoldRoll && !game.getGame().getPlatformHelper().isRollEnabled())
						batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
					// Whole tiles are drawn while another full sprite height fits above
					// tailOffset; stealth only moves noteY.
					while ((noteY - noteSprite.getHeight()) > tailOffset)
					{
						if (stealth)
						{
							noteY -= noteSprite.getHeight();
							continue;
						}
						drawSprite(batch, noteSprite, game.getLanePositions()[laneNumber] + noteOffset.x,
								game.getScoreBarOffset() + noteY
										- (noteSprite.getHeight() / 2f) + noteOffset.y,
								1f, 1f, 0f, 1f, alpha, Color.WHITE);
						noteY -= noteSprite.getHeight();
					}
					// The leftover piece gets a region cut to its height, so the texture is
					// cropped rather than squashed.
					savedRegionHeight = noteSprite.getRegionHeight();
					holdHeight = noteY - tailOffset;
					noteSprite.setRegionHeight((int) holdHeight);
					if (!stealth)
					{
						drawStretchedSprite(batch, noteSprite, game.getLanePositions()[laneNumber] + noteOffset.x,
								game.getScoreBarOffset() + noteY - holdHeight
										+ noteSprite.getHeight() / 2f + noteOffset.y,
								holdHeight, 1f, 1f, 0f, 1f, alpha, Color.WHITE);
					}

					noteSprite.setRegionHeight(savedRegionHeight);
					// The cap is skipped when the body has no length (tailY equals tailOffset).
					if (tailY != tailOffset && !stealth) drawSprite(batch, game.getGame().getPlatformHelper()
							.getHoldStartSprite(laneAssociation, holdHead.getHolding()[laneNumber],
									isHoldRoll, holdHead.getDropped()[laneNumber], holdHead.getHitOffsets()[laneNumber] != null),
							game.getLanePositions()[laneNumber] + noteOffset.x,
							game.getScoreBarOffset() + tailY + noteOffset.y + game.getGame().getPlatformHelper()
									.getHoldStartSprite(laneAssociation, holdHead.getHolding()[laneNumber],
											isHoldRoll, holdHead.getDropped()[laneNumber],
											holdHead.getHitOffsets()[laneNumber] != null)
									.getRegionHeight() / 2,
							1f, 1f, 0f, 1f, alpha, Color.WHITE);
					// Normal blending is restored here so the head arrow below is not additive.
					if (isHoldRoll && !game.getGame().getPlatformHelper().isRollEnabled())
						batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
					// The head uses the start row's quantization; arrow index = quantization +
					// noteSizes.length × column index.
					if (tailY != tailOffset)
					{
						if (!stealth) drawSprite(batch, game.getGame().getPlatformHelper()
								.getArrowSprite(holdHead.getQuantization() + GameAssetManager.noteSizes.length
										* GameAssetManager.columnIndices[laneNumber]),
								game.getLanePositions()[laneNumber] + noteOffset.x,
								game.getScoreBarOffset() + tailOffset + noteOffset.y,
								1f, 1f, 0f, 1f, alpha, Color.WHITE);
					}
					else
					{
						// When the body has collapsed, a flash marks the tail hit.
						float keyTouchWindow = 150000f;
						judgeDelta = holdTail.getTime() - time;
						// The flash shows for 0.1 s after the tail, shrinking as it fades.
						if (game.getGame().getEngine().getGraphicsQuality().isAnimated()
								&& judgeDelta > -100000f
								&& !stealth)
						{
							drawSprite(batch, game.getGame().getPlatformHelper()
									.getTapHitSprite(laneNumber),
									game.getLanePositions()[laneNumber] + noteOffset.x,
									game.getScoreBarOffset() + tailOffset + noteOffset.y,
									keyTouchWindow / (keyTouchWindow - judgeDelta),
									keyTouchWindow / -(judgeDelta - keyTouchWindow),
									0f,
									(700000f) / ((700000f - judgeDelta)),
									1f, Color.WHITE);
						}
					}
				}
				if (noteType == NoteType.TAP_NOTE
						|| noteType == NoteType.TAP_NOTE_FAKE)
				{
					// A hit tap shows a flash; an unhit tap, or one hit at or past judgeLimit, is
					// drawn as an arrow.
					if (thisRow.getHitOffsets()[laneNumber] != null
							&& thisRow.getHitOffsets()[laneNumber] < judgeLimit)
					{
						// Microseconds from now until the press, which was at row time + hit
						// offset.
						judgeDelta = thisRow.getTime() + thisRow.getHitOffsets()[laneNumber] - time;
						// The flash shows for 0.1 s after the press, shrinking as it fades.
						if (game.getGame().getEngine().getGraphicsQuality().isAnimated()
								&& judgeDelta > -100000f)
						{
							drawSprite(batch, game.getGame().getPlatformHelper()
									.getTapHitSprite(laneNumber),
									game.getLanePositions()[laneNumber] + noteOffset.x,
									game.getScoreBarOffset() + adjustY(positionY, noteType, thisRow) + noteOffset.y,
									150000f / (150000f - judgeDelta),
									150000f / -(judgeDelta - 150000f),
									0f,
									(700000f) / ((700000f - judgeDelta)),
									1f, Color.WHITE);
						}
					}
					else if ((thisRow.getHitOffsets()[laneNumber] == null
							|| thisRow.getHitOffsets()[laneNumber] >= judgeLimit) && !stealth)
					{
						// Passed notes spin by positionY / 2 degrees; dizzy ones rotate by
						// normalizedPos × 180.
						drawSprite(batch, game.getGame().getPlatformHelper()
								.getArrowSprite(thisRow.getQuantization() + GameAssetManager.noteSizes.length
										* GameAssetManager.columnIndices[laneNumber]),
								game.getLanePositions()[laneNumber] + noteOffset.x,
								game.getScoreBarOffset() + adjustY(positionY, noteType, thisRow) + noteOffset.y,
								1f, 1f, (passed) ? (adjustY(positionY, noteType, thisRow) / 2f) : (dizzy
										? (normalizedPos * 180f)
										: 0f),
								1f, 1f, Color.WHITE);
					}

				}
				// Only unhit mines are drawn. The frame switches from 1 to 0 once rowTimeDelta,
				// measured from the current row, exceeds 125000 / beats per second.
				if (noteType == NoteType.TAP_NOTE_MINE
						&& !stealth
						&& (thisRow.getHitOffsets()[laneNumber] == null)) drawSprite(batch, game.getGame()
								.getPlatformHelper().getMineSprite((beatsPerSecond != 0 && rowTimeDelta > 125000f / beatsPerSecond) ? 0 : 1),
								game.getLanePositions()[laneNumber] + noteOffset.x,
								game.getScoreBarOffset() + adjustY(positionY, noteType, thisRow) + noteOffset.y,
								1f, 1f, getRotation(laneNumber) + adjustY(positionY, noteType, thisRow) / 2f,
								1f, 1f, Color.WHITE);
				// Glow overlays sit at the score bar, not at the note's position.
				if (game.getGame().getEngine().getGraphicsQuality().isAnimated())
				{
					if (noteType == NoteType.TAP_NOTE
							&& thisRow.getHitOffsets()[laneNumber] != null
							&& thisRow.getHitOffsets()[laneNumber] < judgeLimit)
					{
						judgeDelta = Math.abs(((time - thisRow.getTime()) - thisRow.getHitOffsets()[laneNumber]));
						// This overwrites timingWindow, clamped to 150000..400000 µs, which is why
						// it is computed again before the overlay below. At 120 bpm it is 250000.
						// At judgeDelta 0 the scale is 1.5 × 1.2 = 1.8.
						if (bpm != 0)
						{
							timingWindow = (int) (60000000f / (bpm * 2));
							if (timingWindow < 150000) timingWindow = 150000;
							if (timingWindow > 400000) timingWindow = 400000;
							float divisor = 1.2f;
							tapHoldScale = ((((float) (timingWindow - (judgeDelta / 2))
									/ ((float) timingWindow)) + 0.5f) * divisor);
							scaleFactor = (((float) (timingWindow - (judgeDelta / 2))
									/ ((float) timingWindow)) + 0.95f);
						}
						else
						{
							// With bpm zero the scale is 100 and scaleFactor keeps its previous
							// value.
							timingWindow = 400000;
							tapHoldScale = 100;
						}
						// Example at 120 bpm with judgeDelta 100000: (250000 - 50000) / 250000 =
						// 0.8, so the scale is 1.3 × 1.2 = 1.56 and the brightness 1.75.
						if (judgeDelta < timingWindow)
						{
							batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
							drawSprite(batch, game.getGame().getPlatformHelper()
									.getArrowSprite(thisRow.getQuantization() + GameAssetManager.noteSizes.length
											* GameAssetManager.columnIndices[laneNumber]),
									game.getLanePositions()[laneNumber] + noteOffset.x,
									game.getScoreBarOffset()
											+ noteOffset.y,
									tapHoldScale,
									tapHoldScale, 0f, 1f, scaleFactor, Color.WHITE);
							batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
						}
					}
					else if ((noteType == NoteType.TAP_HOLD_START
							|| noteType == NoteType.TAP_HOLD_ROLL_START
							|| noteType == NoteType.TAP_HOLD_DRAW_MIDDLE
							|| noteType == NoteType.TAP_HOLD_END)
							&& thisRow.getHoldStarts()[laneNumber] != -1
							&& rows[thisRow.getHoldStarts()[laneNumber]].getHoldEnds()[laneNumber] != -1)
					{
						if (rows[thisRow.getHoldStarts()[laneNumber]].getHolding()[laneNumber]
								|| rows[thisRow.getHoldStarts()[laneNumber]].getCompleted()[laneNumber])
						{
							// After the tail time, with a release beat recorded, the glow fades
							// over half a beat. Example: 0.25 beat after release gives 1 - 0.5 =
							// 0.5; outside 0 to 0.5 beats it is 0.
							if (rows[thisRow.getHoldEnds()[laneNumber]].getTime() <= time
									&& rows[thisRow.getHoldStarts()[laneNumber]].getReleaseBeats()[laneNumber] != null)
							{
								if ((beat + timeOffset) - (rows[thisRow.getHoldStarts()[laneNumber]].getReleaseBeats()[laneNumber]) < 0.5f
										&& (beat + timeOffset) - rows[thisRow.getHoldStarts()[laneNumber]].getReleaseBeats()[laneNumber] > 0)
									tapHoldAlpha = 1f - ((((beat + timeOffset) - rows[thisRow.getHoldStarts()[laneNumber]]
											.getReleaseBeats()[laneNumber])) * 2f);
								else tapHoldAlpha = 0f;
							}
							else tapHoldAlpha = 1f;
							// The pulse uses sin(judgeDelta / 20000), so one cycle takes about
							// 125664 µs.
							judgeDelta = Math.abs(time - rows[thisRow.getHoldStarts()[laneNumber]]
									.getTime());
							// The glow pulses by ±0.1 around 1.3.
							tapHoldScale = (float) (Math.sin((((float) judgeDelta
									/ 20000f))) / 10f) + 1.3f;
							scaleFactor = 0.75f;
							// Additive blending
							batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
							// tapHoldAlpha scales both the size and the brightness, so a fading
							// glow shrinks as it dims.
							drawSprite(batch, game.getGame().getPlatformHelper()
									.getArrowSprite(rows[thisRow.getHoldStarts()[laneNumber]].getQuantization()
											+ GameAssetManager.noteSizes.length
													* GameAssetManager.columnIndices[laneNumber]),
									game.getLanePositions()[laneNumber] + noteOffset.x,
									game.getScoreBarOffset()
											+ noteOffset.y,
									tapHoldScale * tapHoldAlpha,
									tapHoldScale * tapHoldAlpha, 0f, 1f, scaleFactor * tapHoldAlpha, Color.WHITE);
							batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
						}
					}
				}
			}

		}
		// Hold effects are drawn after every row so they appear above the notes; finished ones are
		// freed back to the pool.
		if (game.getGame().getEngine().getGraphicsQuality().isAnimated())
		{
			for (PooledEffect g : game.getHoldPieces())
			{
				if (g.isComplete())
				{
					game.getHoldPieces().removeValue(g, true);
					g.free();
				}
				else
				{
					g.draw(batch,
							delta);
				}
			}
		}
		// Recomputed because the glow step may have clamped timingWindow.
		timingWindow = (bpm != 0) ? (int) (60000000f / (bpm * 2)) : 400000;
		// With judges on top, labels are drawn after the notes so they cover them.
		if (game.getGame().getEngine().isJudgesOnTop())
		{
			for (index = 0; index < game.getController().getSong().getMode().getPlayerCount(); index++)
			{
				if (laneNotes[index] != null
						&& laneRowIndex[index] > 0
						&& rows[laneRowIndex[index]].getHitOffsets()[laneIndexes[index]] != null)
				{
					lastHitOffsets[index] = rows[laneRowIndex[index]].getHitOffsets()[laneIndexes[index]];
					laneNotes[index].draw(game, batch,
							game.getLanePositions()[laneIndexes[index]], game.getScrollStart(),
							rows[laneRowIndex[index]].getHitOffsets()[laneIndexes[index]],
							time - rows[laneRowIndex[index]].getTime(),
							game.getController().getSong().getMode().getLanesPerPlayer() * index, timingWindow);
				}
			}
		}
		// For each lane, rows are searched back from the current row through those within 4 s
		// (4000000 µs), stopping at row 0. Only the newest SpriteBar found is drawn. Example: at
		// time 10000000 rows back to time 6000000 are searched. laneNumber holds a row index in
		// this loop.
		for (index = 0; index < laneCount; index++)
		{
			laneNumber = i;
			while (laneNumber >= 0 && time - rows[laneNumber].getTime() <= 4000000)
			{
				if (rows[laneNumber].getObjects()[index] != null
						&& rows[laneNumber].getObjects()[index] instanceof SpriteBar)
				{
					// Upscroll places the bar half a note above the score bar; downscroll places
					// it a full note height below the negated offset.
					if (game.getGame().getEngine().isUpscroll()) rows[laneNumber].getObjects()[index].draw(game, batch,
							game.getLanePositions()[index], game.getScoreBarOffset() + game.getHalfNoteHeight(),
							rows[laneNumber].getHitOffsets()[index],
							time - rows[laneNumber].getTime(), index, timingWindow);
					else rows[laneNumber].getObjects()[index].draw(game, batch,
							game.getLanePositions()[index], -game.getScoreBarOffset() - game.getNoteHeight(),
							rows[laneNumber].getHitOffsets()[index],
							time - rows[laneNumber].getTime(), index, timingWindow);
					break;
				}
				laneNumber--;
			}
		}
		// In downscroll, receptors go at the lane positions. The button y is negated here and
		// again by drawSprite, so buttons land at the actor's own y.
		if (!game.getGame().getEngine().isUpscroll())
		{
			for (int j = 0; j < laneCount; j++)
			{
				// Scale is 1 + explodeTimer, up to 1.12 just after a beat. Held receptors and
				// reverse mode use no rotation.
				if (game.getGame().getEngine().getHide() != SettingsEngine.Hide.RECEPTORS) drawSprite(batch,
						game.getNoteActor(j).isHeld() ? game.getGame()
								.getPlatformHelper().getTapHitSprite(j) : game.getGame()
										.getPlatformHelper().getTapUpSprite(),
						game.getLanePositions()[j], game.getScoreBarOffset(),
						1 + explodeTimer, 1 + explodeTimer, (!reverse && !game.getNoteActor(j).isHeld()) ? getRotation(j) : 0, 1f, 1f,
						Color.WHITE);
				if (game.getGame().getEngine().areButtonsVisible()) drawSprite(batch, game.getGame()
						.getPlatformHelper().getTapUpSprite(),
						game.getNoteActor(j).getPosition().x,
						-game.getNoteActor(j).getPosition().y,
						(game.getNoteActor(j).getScale()),
						(game.getNoteActor(j).getScale()),
						(reverse) ? 0 : getRotation(j),
						0.7f, 1f, Color.WHITE);
			}
		}
		else
		{
			// In upscroll, receptors follow the actors' positions, and buttons are not drawn.
			if (game.getGame().getEngine().getHide() != SettingsEngine.Hide.RECEPTORS) for (int j = 0; j < laneCount; j++)
			{
				drawSprite(batch, game.getNoteActor(j).isHeld() ? game.getGame()
						.getPlatformHelper().getTapHitSprite(j) : game.getGame()
								.getPlatformHelper().getTapUpSprite(),
						game.getNoteActor(j).getPosition().x,
						game.getNoteActor(j).getPosition().y,
						1 + explodeTimer, 1 + explodeTimer, (!reverse && !game.getNoteActor(j).isHeld()) ? getRotation(j) : 0, 1f, 1f,
						Color.WHITE);
			}
		}
		// With judges on top, receptor rows are drawn last, over everything else.
		if (game.getGame().getEngine().isJudgesOnTop())
		{
			for (index = 0; index < ((game.getController().getSong().getMode().isSplit()) ? 2 : 1); index++)
			{
				ReceptorRow receptorRow = game.getController().getSong().getScroller(index).getLane(time);
				receptorRow.draw(game, batch, time, timingWindow,
						game.getLanePadOffset(index), delta);
			}
		}
	}

}
