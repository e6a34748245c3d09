/*
 * Draws a row of hollow circles, one per page, and a smaller filled circle that slides between
 * them as a pager scrolls. The owner reports the current page and scroll fraction through
 * setPageScrollOffset, which stores them and triggers onDraw. setPages sets how many circles there
 * are. Sizes are converted from dp to px once, when the view is built.
 */
package linktop.bw.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import utils.common.TransformatUtils;

public class BannerIndicator extends View {	
	/*制定了空心和实心圆的大小*/  
    private float STROKE_WIDTH = TransformatUtils.dip2px(getContext(), 1);  
    private float RADIUS_HOLLOW = TransformatUtils.dip2px(getContext(), 5);  
    private float RADIUS_SOLID = TransformatUtils.dip2px(getContext(), 4);  
    /**
     * The spacing is three hollow radii: a 5 dp radius puts circle centres 15 dp apart and leaves
     * a 5 dp gap between circles.
     */
    private float DISTANT_CIRCLE = 3 * RADIUS_HOLLOW;  
    private float CIRCLE_X = TransformatUtils.dip2px(getContext(), 10);  
    private float CIRCLE_Y = TransformatUtils.dip2px(getContext(), 10);  
    /*定义指示器的总数*/  
    private int pages = 2;  
    
    private Paint paintHollow = new Paint();  
    private Paint paintSolid = new Paint();  
    /*position表示当前选中哪一个，positionOffset表示位移百分比，这里以position为基准*/  
    private int position; 
    private float positionOffset; 

    /*设置指示器个数*/  
    public void setPages(int pages) {  
        this.pages = pages;  
    }  

	public BannerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
    	paintHollow.setColor(Color.WHITE);  
        paintSolid.setColor(Color.parseColor("#90ffffff"));  
        paintHollow.setStyle(Paint.Style.STROKE);//画线模式;
        paintHollow.setStrokeWidth(STROKE_WIDTH);  
        paintHollow.setAntiAlias(true);  
        paintSolid.setAntiAlias(true);  
	}

    @Override    
    protected void onDraw(Canvas canvas) {      	  
        super.onDraw(canvas);  
        /*绘制空心圆*/  
        for (int i = 0; i < pages; i++) {  
            // Hollow circle i is centred at CIRCLE_X + i * DISTANT_CIRCLE on one horizontal line.
            canvas.drawCircle(CIRCLE_X + i * DISTANT_CIRCLE, CIRCLE_Y, RADIUS_HOLLOW, paintHollow);  
        }  
        /*绘制实心圆*/  
        if (pages != 0) {  
            // The modulo maps any reported index onto a circle, so with pages 3, position 4
            // becomes 1. The guard avoids dividing by zero when pages is 0.
            position = position % pages;  
        }  
        // On the last page, sliding right would run past the row. Instead, the dot moves right for
        // the first half of the scroll, then reappears one spacing left of the first circle. With
        // pages 3 and offset 0.75, it is drawn at CIRCLE_X - 0.25 * DISTANT_CIRCLE, closing in on
        // circle 0.
        if (position == pages - 1) {  
            /*最后一页时采用0.5为基准，0~0.5和0.5~1分两部分绘制*/  
            if (positionOffset < 0.5) {  
                canvas.drawCircle(CIRCLE_X + position * DISTANT_CIRCLE + DISTANT_CIRCLE * positionOffset, 
                		CIRCLE_Y, RADIUS_SOLID, paintSolid);  
            } else {        
                /*后半段从第一个圆左侧一格的位置向第一个圆移动*/  
                canvas.drawCircle(CIRCLE_X - DISTANT_CIRCLE  + DISTANT_CIRCLE * positionOffset, 
                		CIRCLE_Y, RADIUS_SOLID, paintSolid);  
            }  
        } else {  
        	/*给实心圆做动画,动画的起始位置在CIRCLE_X + position * DISTANT_CIRCLE,
        	终点位置在CIRCLE_X + (position + 1) * DISTANT_CIRCLE*/  
            canvas.drawCircle(CIRCLE_X + position * DISTANT_CIRCLE 
            		+ DISTANT_CIRCLE * positionOffset, CIRCLE_Y, RADIUS_SOLID, paintSolid);  
        }  
    }  

    /*该方法是显示实心圆的关键代码*/  
    public void setPageScrollOffset(int position, float positionOffset) {  
        this.position = position;  
        this.positionOffset = positionOffset;  
        invalidate();//重绘 
    }
}
