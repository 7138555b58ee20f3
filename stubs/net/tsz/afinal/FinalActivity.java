// Stand-in for afinal's FinalActivity (library not served by any registry), written from this
// project's callers: after setContentView, every @ViewInject field of the activity's class and
// its superclasses (static ones too) gets findViewById(id); a non-empty click makes a click on
// that view call the activity's public method of that name taking a View.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View view = findViewById(inject.id());
				field.setAccessible(true);
				try {
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (!inject.click().isEmpty())
					view.setOnClickListener(new ClickToMethod(inject.click()));
			}
		}
	}

	/** Calls the activity's public method {@code name(View)}; a missing one throws. */
	private class ClickToMethod implements View.OnClickListener {
		private final String name;

		ClickToMethod(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			try {
				FinalActivity.this.getClass().getMethod(name, View.class).invoke(FinalActivity.this, v);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
