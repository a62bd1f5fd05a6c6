/*
 * Holds pages in a Table and scrolls it along one axis, snapping to a page after a drag or fling.
 * scrollPosition is the single scroll state. Pans change it directly, and scrollToPage either sets
 * it at once or tweens it on the given TweenManager, so a tween advances only as that manager is
 * updated. act places the content from scrollPosition on every frame. When a tween finishes, the
 * snap listener gets the page index and actor.
 */
package sk.lanbetor.beatmania.screens.elements;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import app.tween.FloatHolder;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.SnapshotArray;

import app.assets.GameAssetManager;

/**
 * Widget group that scrolls its pages and snaps to them
 */
public class PagedScrollPane extends  WidgetGroup
{	     
	private SnapFinishListener snapFinishListener;
	/**
	 * Scroll offset of the content, kept in the range from minus the content's preferred size to 0
	 * by pan.
	 */
	private FloatHolder scrollPosition = new FloatHolder();
	Tween tween;
	/**
	 * Length of the snap tween in seconds.
	 */
	private float flickTime = 0.3f;
	/**
	 * Multiplied by GameAssetManager.getScreenDpi() to give a drag threshold in pixels. For
	 * example, if that returns 160, the threshold is 64.
	 */
	private float MIN_FLICK_DISTANCE = 0.4f;
	private Table content;
	private int currentPage;
	private EventListener flickScrollListener;	
	private boolean fillParent;
	private boolean isVertical = false; 
	private TweenManager tweenManager;
	
	public PagedScrollPane(TweenManager tweenManager)
	{
		super();	

		this.tweenManager = tweenManager;
		this.content = new Table();
		// The content table is the group's only child, and every page goes into it.
		super.addActor(this.content);
		
		initGeasureListeners();
	}	
	
	private void adjust()
	{
		// When filling the parent, the content is stretched across the axis that does not scroll.
		if(fillParent)
		{
			if(isVertical)
			{
				content.setWidth(getWidth());
			}else{
				content.setHeight(getHeight());
			}
		}		
	}
	
	private void cancelTouchFocusedChild(InputEvent event) 
	{
		Stage stage = getStage();
		// Takes touch focus from children such as page buttons once a drag or fling starts, so
		// they do not also react to the touch.
		if (stage != null) stage.cancelTouchFocusExcept(flickScrollListener, this);
	}	
		
	private void initGeasureListeners() 
	{
		addListener (flickScrollListener = new ActorGestureListener() 
		{
			private int touchDragPointer = -1;
			private boolean wasPanning;

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int pointer) 
			{
				if(!isVertical)
				{
					// A finger going left brings the next page in, as a pan does.
					if (velocityX < 0) 
						scrollToPage(MathUtils.clamp(currentPage + 1, 0, content.getChildren().size - 1), false);
					else
						scrollToPage(MathUtils.clamp(currentPage - 1, 0, content.getChildren().size - 1), false);
				}else
				{
					if(isVertical)
					{	
						// Vertical flings use the opposite sign test: a positive velocityY moves
						// to the next page.
						if (velocityY > 0) 
							scrollToPage(MathUtils.clamp(currentPage + 1, 0,content.getChildren().size - 1), false);
						else
							scrollToPage(MathUtils.clamp(currentPage - 1, 0, content.getChildren().size - 1), false);
					}				
				}
				
				cancelTouchFocusedChild(event);
				// The fling has chosen the page, so the touch up that follows does not snap back.
				wasPanning = false;
			}					
			
			@Override
			public boolean handle (Event event) 
			{
				if (super.handle(event)) return true;
				return false;
			}

			@Override
			public void pan (InputEvent event, float x, float y, float deltaX, float deltaY) 
			{
				wasPanning = true;	
				
				// For example, with a preferred width of 900, a position of -850 and a deltaX of
				// -100, the sum of -950 is clamped to -900.
				scrollPosition.value = isVertical ? MathUtils.clamp(scrollPosition.value + deltaY, - content.getPrefHeight(), 0) : MathUtils.clamp(scrollPosition.value + deltaX, - content.getPrefWidth(), 0);
				
				cancelTouchFocusedChild(event);
			}

			@Override
			public void touchDown (InputEvent event, float x, float y, int pointer, int button) 
			{
				// Only the first pointer down is tracked; other fingers are ignored until it
				// lifts.
				if (this.touchDragPointer != -1) return;
				this.touchDragPointer = pointer;
				wasPanning = false;	
				getStage().setScrollFocus(PagedScrollPane.this);
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) 
			{
				if (touchDragPointer != pointer) return;
				touchDragPointer = -1;
				// A tap with no pan does not move the pane.
				if(wasPanning) 
				{
					snapToCell();
				}
			}
		});	
	}	
	
	private void snapToCell()
	{
		SnapshotArray<Actor> cells = this.content.getChildren();
		int cellNum = cells.size;
		
		// Positions beyond either end jump to the first or last page.
		if(cellNum>0)
		{
			// if swipe left of first cell
			if(scrollPosition.value > 0)
			{
				scrollToPage(0, false);
				return;
			}		
		
			// if swipe right of last cell
			if((isVertical ? -scrollPosition.value > content.getPrefHeight() : -scrollPosition.value > content.getPrefWidth()))
			{
				scrollToPage(cellNum-1, false);
				return;
			}
			
			int cell = -1;
			float dist = Float.MAX_VALUE;
			for(int i=0;i<cells.size;i++)
			{
				Actor c = cells.get(i);
				// posX is the negative of the snap target that scrollToPage uses for this page, so
				// mleft is that target minus the current scroll position. For example, at a scroll
				// of -650 with targets -600 and -900, the distances are 50 and -250, and the first
				// of those pages is picked.
				float posX = c.getX() + content.getPrefWidth()/2 + c.getWidth()/2;
				float mleft =  - scrollPosition.value - posX;
				
				if(Math.abs(dist) > Math.abs(mleft))
				{
					cell = i;
					dist = mleft;
				}
			}
			
			float toSwipe = dist;
			
			// If the nearest page is still the current one but the drag passed a fifth of the page
			// width (60 for a 300-wide page) or the dpi threshold, the pane moves to the
			// neighbour. The call to t is replaced by the call at the end, because scrollToPage
			// kills the running tween. At page 0 going back, cell becomes -1, so the tween to t
			// stays. At the last page going forward, the pane settles on the current page.
			if(currentPage == cell)
			{				
				if((Math.abs(toSwipe) > cells.get(cell).getWidth()/5f) || Math.abs(toSwipe) > (MIN_FLICK_DISTANCE * GameAssetManager.getScreenDpi()))
				{
					if(toSwipe > 0)
					{// swipe right
						if((cell)+1<cellNum)
						{
							int t = cell;
							cell++;
							scrollToPage(t, false);
						}
					}else
					{
						if((cell)+1>0)
						{
							int t = cell;
							cell--;
							scrollToPage(t, false);
						}
					}	
				}
			}
			
			if(cell > -1)
			{	
				scrollToPage(cell, false);
			}
		}
	}	
		
	/**
	 * Stores the page index and actor when the snap starts, so the completion callback reports the
	 * page that the tween was aimed at.
	 */
	public abstract class SnapTweenCallBack implements TweenCallback
	{
		private int pageIndex;
		private Actor page;
		
		public SnapTweenCallBack(int pageIndex, Actor page)
		{
			this.pageIndex = pageIndex;
			this.page = page;
		}
		
		@Override
		public void onEvent(int event, BaseTween<?> tween)
		{					
			onEvent(event, tween, pageIndex, page);
		}
		
		public abstract void onEvent(int event, BaseTween<?> tween, int pageIndex, Actor page);
	}
	
	@Override
	public void act(float delta) 
	{
	    super.act(delta);
	    
	    if(isVertical)
	    {
	    	// A scroll of 0 puts the content's origin at half the group's size plus half the
	    	// content's preferred size.
	    	content.setY(scrollPosition.value+(getHeight()/2f)+(content.getPrefHeight()/2f));
	    }else{
	    	content.setX(scrollPosition.value+(getWidth()/2f)+(content.getPrefWidth()/2f));
	    }
	}		

	public void addCellPads(float padding)
	{
		// Pads only the leading side of the first cell and the trailing side of the last, so a
		// single cell gets both. Cells added later get no padding.
		for(int i=0;i<content.getCells().size;i++)
		{
			Cell cell = content.getCells().get(i);
			
			if(i == 0)
			{
				if(isVertical) 
					cell.padTop(padding);
				else 
					cell.padLeft(padding);
			}
			
			if(i == content.getCells().size -1)
			{
				if(isVertical)
					cell.padBottom(padding);
				else
					cell.padRight(padding);
			}
		}			
	}	
	
	public Cell<Actor> addPage(Actor actor)
	{
		return content.add(actor);
	}	
	
	public void scrollToPage(int page, boolean instant)
	{
		SnapshotArray<Actor> cells = content.getChildren();
		
		// Negative pages become 0. An index at or past the page count clamps to the count and then
		// returns at the next line. For example, a request for page 7 with 3 pages does nothing,
		// and so does any request when there are no pages.
		page = MathUtils.clamp(page, 0, cells.size);

		if(page>cells.size-1) return;
		
		this.currentPage = page;
	
		Actor cell = content.getChildren().get(page);
			
		// Killing the running tween keeps two snaps from driving scrollPosition at the same time.
		if(tween != null) tween.kill();
			
		if(instant)
		{
			// Instant jumps also place and validate the content now, and do not notify the snap
			// listener.
			scrollPosition.value = isVertical ? (-content.getPrefHeight()/2f - cell.getX()) - cell.getHeight()/2f : (-content.getPrefWidth()/2f - cell.getX()) - cell.getWidth()/2f;
			
			if(isVertical)
			{
				content.setY(scrollPosition.value+(getHeight()/2f)+(content.getPrefHeight()/2f));
			}else{
				content.setX(scrollPosition.value+(getWidth()/2f)+(content.getPrefWidth()/2f));
			}
			
			content.validate();
		}else{
			// The listener is called only when the tween completes.
			tween = Tween.to(scrollPosition, 1, flickTime)
				.target(isVertical ? (-content.getPrefHeight()/2f - cell.getX()) - cell.getHeight()/2f : (-content.getPrefWidth()/2f - cell.getX()) - cell.getWidth()/2f)
				.ease(TweenEquations.easeInOutQuad)
				.setCallback(new SnapTweenCallBack(page, cell)
				{
					@Override
					public void onEvent(int event, BaseTween<?> tween, int pageIndex, Actor page)
					{
						if(snapFinishListener != null)
						{
							snapFinishListener.snapFinished(pageIndex, page);
						}
					}					
				})
				.setCallbackTriggers(TweenCallback.COMPLETE)
				.start(tweenManager);
		}
		
		// Applies the new position to the content at once instead of waiting for the next frame.
		act(0.0f);
	}
	
	public void setCellWidth(float cellSize)
	{ 
		if(content != null)
		{
			for(Cell<?> cell : content.getCells())
			{
				cell.width(cellSize);
			}
			
			// A third of the difference between the cell size and the pane's width goes on each
			// end. For example, cells 400 wide in a 300-wide pane get 33.3, and cells narrower
			// than the pane give negative padding.
			float totalUnusedSpace = cellSize - super.getWidth();
			addCellPads(totalUnusedSpace / 3f);
		}
	}
	
	
	
	@Override
	public void setFillParent(boolean fillParent) 
	{
		super.setFillParent(fillParent);
		this.fillParent = fillParent;
	}	
	
	public void setSnapFinishListener(SnapFinishListener listener)
	{
		this.snapFinishListener = listener;
	}
	
	@Override
	public void validate() 
	{
		super.validate();
		// Runs after layout so the cross-axis stretch uses the updated size.
		adjust();	
	}	
	
	public void validateContent()
	{
		content.validate();
	}	
	
	public interface SnapFinishListener
	{
		public void snapFinished(int page, Actor actor);
	}	
}
