// The start: runs the app under Robolectric as a phone would (mvn test -Dtest=AppStart, see README).
// It starts the stand-in backend, places the phone, launches InitActivity, follows the screens it opens
// until the app settles, prints the screen reached with its texts and writes its picture to target/.
package stub.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvolia.mydmapp.ui.InitActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private Activity screen;
	private long changed;

	@Test
	public void start() throws Exception {
		StubServer server = Phone.startServer();
		try {
			Phone.placeAt(31.2304, 121.4737, "上海市", "上海市", "南京东路");
			screen = Robolectric.buildActivity(InitActivity.class).setup().get();
			changed = System.currentTimeMillis();
			Phone.settle(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Activity next = Phone.follow();
					if (next != null) {
						screen = next;
						changed = System.currentTimeMillis();
					}
					return !(screen instanceof InitActivity) && System.currentTimeMillis() - changed > 2000;
				}
			}, 30000);
			StringBuilder texts = new StringBuilder();
			View root = screen.getWindow().getDecorView();
			collect(root, texts);
			System.out.println("Screen reached: " + screen.getClass().getSimpleName());
			System.out.print(texts);
			String png = "target/start-" + screen.getClass().getSimpleName() + ".png";
			draw(root, png);
			System.out.println("Picture: " + png);
		} finally {
			server.stop();
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0)
				texts.append("  ").append(view instanceof EditText ? "[field] " : "").append(text).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static void draw(View root, String file) throws Exception {
		int width = root.getResources().getDisplayMetrics().widthPixels;
		int height = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
