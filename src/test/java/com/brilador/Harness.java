package com.brilador;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Starts the app as its launcher does, and plays the host's part for the board's SurfaceView
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	ActivityController<briladorActivity> run;
	briladorActivity a;
	Bitmap screen;

	void start() {
		run = Robolectric.buildActivity(briladorActivity.class).setup();
		a = run.get();
	}

	@After
	public void stop() {
		if (a!=null) a.r3Timer.cancel();
	}

	// Robolectric never creates the surface: hand the activity's callback a holder drawing on a bitmap
	void surface() {
		screen = Bitmap.createBitmap(1228, 1140, Bitmap.Config.ARGB_8888);
		SurfaceHolder h = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
			(p, m, args) -> m.getName().equals("lockCanvas") ? new Canvas(screen)
				: m.getName().equals("getSurfaceFrame") ? new Rect(0, 0, 1228, 1140) : null);
		SurfaceView v = a.findViewById(R.id.Surf1);
		for (SurfaceHolder.Callback c : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(h);
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// idles the main looper until the condition holds, ten seconds at most
	boolean until(BooleanSupplier c) {
		for (int i=0; i<200 && !c.getAsBoolean(); i++) {
			idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		idle();
		return c.getAsBoolean();
	}

	void menu(int id) {
		a.onOptionsItemSelected(a.myMenu.findItem(id));
		idle();
	}

	void back() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	String titles() {
		String s = "";
		for (int i=0; i<a.myMenu.size(); i++) s += a.myMenu.getItem(i).getTitle() + ",";
		return s;
	}

	static final int[] Y = {992, 858, 728, 604, 486, 373, 264, 160};

	// the middle of a square on a board drawn at full size
	int[] at(String sq) {
		int h = sq.charAt(0) - 'a', v = sq.charAt(1) - '1';
		if (a.r3B.Inverted) { h = 7-h; v = 7-v; }
		return new int[] {176 + 124*h, Y[v]};
	}

	void tap(String sq) {
		a.r3B.mousePressAt(at(sq)[0], at(sq)[1]);
		a.RdrwBrd();
		idle();
	}
}
