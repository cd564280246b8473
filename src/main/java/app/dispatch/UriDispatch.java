/*
 * Base for DispatchRouter handlers; keeps the parsed Scheme for use in handle.
 */
package app.dispatch;

import android.content.Context;

public abstract class UriDispatch {

	public final Scheme mScheme;

	public UriDispatch(Scheme scheme) {
		this.mScheme = scheme;
	}
	/**
	 * 处理
	 * @param context
	 */
	public abstract void handle(Context context);
}
