// Stand-in for the phone: Robolectric hosts the app. Starts the shop server's stand-in, launches MainActivity,
// waits for the home feed, prints what the home screen shows and writes a PNG of the window to target/home.png.
package host;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarinex.R;
import com.quarinex.ui.MainActivity;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		server.proxyThisJvm();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			GridView feed = (GridView) activity.findViewById(R.id.gridview);
			GridView sale1 = (GridView) activity.findViewById(R.id.headgridview1);
			GridView sale2 = (GridView) activity.findViewById(R.id.headgridview2);
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end && (feed.getCount() <= feed.getNumColumns() || sale1.getCount() == 0 || sale2.getCount() == 0)) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			ShadowLooper.idleMainLooper();
			LinearLayout dots = (LinearLayout) activity.findViewById(R.id.home_banner_indicator_layout);
			System.out.println("banners: " + dots.getChildCount());
			System.out.println(((TextView) activity.findViewById(R.id.changci)).getText());
			System.out.println("正点秒杀: " + titles(sale2, 0));
			System.out.println("限量特卖: " + titles(sale1, 0));
			System.out.println("goods: " + titles(feed, feed.getNumColumns()));
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/home.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("window: target/home.png " + root.getWidth() + "x" + root.getHeight());
		} finally {
			server.stop();
		}
	}

	private static String titles(GridView grid, int from) {
		ListAdapter adapter = grid.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = from; adapter != null && i < adapter.getCount() && i < from + 4; i++) {
			TextView title = (TextView) adapter.getView(i, null, grid).findViewById(R.id.title);
			titles.append(i == from ? "" : " | ").append(title.getText());
		}
		return titles.toString();
	}
}
