/*
 * ScrollView for a pull-to-refresh container: pull-down is allowed only at the top and pull-up is
 * always refused. As a touch listener, on finger lift it polls the scroll position every 5 ms
 * through a Handler; once two polls see the same scrollY the scroll has settled, and if the
 * visible bottom is within 400 px of the child's height it shows a toast and tells the registered
 * listener.
 */
package dalveria.CustomView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.quarinex.Utils.AndroidUtils;
import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * 可拉动的ScrollView
 *
 */
public class PullableScrollView extends ScrollView implements Pullable,View.OnTouchListener {
	private Context context;
	public PullableScrollView(Context context, AttributeSet attrs,
                              int defStyle) {
		super(context, attrs, defStyle);
		this.context = context ;
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
	}

	public PullableScrollView(Context context) {
		super(context);
		this.context = context ;
	}

	@Override
	public boolean canPullDown() {
		if (getScrollY() == 0
				)
			return true;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		// 上拉已禁用
		if (getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight())) {
		}
		return false;
	}



	public static interface OnScrollToBottomListener {
		public void onScrollBottomListener(boolean isBottom);
	}
	/**
	 * Each instance keeps its own scroll state. lastScrollY starts at -1, so the first poll never
	 * matches.
	 */
	private int  lastScrollY = -1 , scrollViewHeight;
	private OnScrollToBottomListener onScrollToBottom;

	private  Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			PullableScrollView scrollView = ((PullableScrollView)msg.obj);          //当前的ScrollView
			int scrollY = scrollView.getScrollY(); 									//当前ScrollView的getScrollY

			// Equal readings mean scrolling has stopped; if the view is not near the bottom, no
			// new message is sent and polling ends here.
			if (scrollY == lastScrollY) {
				// Example: view height 1000, scrollY 600 and child height 2000 give 1000+600+400 =
				// 2000, which counts as the bottom.
				if ((scrollViewHeight+scrollY+400) >= scrollLayout.getHeight()) {    //当前 可见的高度+Y轴坐标+一点缓冲的距离 >= 整体布局的高度 说明到底了
					AndroidUtils.Toast(context, "调用外部接口");
					onScrollToBottom.onScrollBottomListener(true);                   //调用接口
					return ;
				}
			} else {
				// lastScrollY is never reset, so a later release at the same position matches on
				// the first poll.
				lastScrollY = scrollY;
				Message message = new Message();
				message.obj = scrollView; 																			 //将当前的View在发送给Handler处理
				handler.sendMessageDelayed(message, 5);
			}
		}
	};
	private View  scrollLayout ;  //需要设置的布局
	public  void setOnScrollToBottomLintener(OnScrollToBottomListener listener)
	{
		onScrollToBottom = listener;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) { 							//判断滑动事件，在离开时
			// Sizes are captured at release, so the bottom check uses the layout as it is at that
			// moment.
			scrollLayout = getChildAt(0);
			scrollViewHeight = getHeight();
			Message message = new Message();										//新建一个Message 对象 用来获取 Y轴的坐标
			message.obj = this; 													//将当前的视图放到 它的obj属性中
			handler.sendMessageDelayed(message, 5);									//然后经过5毫秒的延时将该消息发给Handler
		}
		// Returning false leaves the event to the ScrollView's normal handling, so scrolling and
		// flinging still work.
		return false;
	}
}
