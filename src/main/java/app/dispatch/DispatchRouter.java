/*
 * Turns a URI string into a UriDispatch handler. The path picks a handler class from a static
 * table, and the query parameters travel with it in a Scheme. resolve parses the string and fills
 * the Scheme, then resolveRequest looks up the path and builds the handler reflectively through
 * its constructor that takes a Scheme. Empty input, unknown paths and any failure yield null.
 */
package app.dispatch;

import android.net.Uri;
import android.text.TextUtils;

import com.veltelix.dispatch.MallHomeDispatch;
import com.veltelix.dispatch.MallWebDispatch;
import com.veltelix.dispatch.WebOpenDispatch;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DispatchRouter {
	
	/**
	 * Each class listed here needs a constructor taking a Scheme, or resolveRequest returns null.
	 */
	public static HashMap<String, Class<? extends UriDispatch>> routes = new HashMap<String, Class<? extends UriDispatch>>();
	
	static {
		routes.put("/mall/home", MallHomeDispatch.class);
		routes.put("/mall/web", MallWebDispatch.class);
		routes.put("/webopen", WebOpenDispatch.class);
	}

	/**
	 * 解析uri字符串
	 */
	public static UriDispatch resolve(String uri) {
		try {
			Scheme request = null;
			if (TextUtils.isEmpty(uri)) return null;

			Uri _uri = Uri.parse(uri);
			request = new Scheme();
			request.path = _uri.getPath();

			String param_name = null;
			String param_value = null;
			Set<String> paramNames = _uri.getQueryParameterNames();
			for (Iterator<String> it = paramNames.iterator(); it.hasNext();) {
				param_name = it.next();
				// For a repeated name, getQueryParameter returns only its first value.
				param_value = _uri.getQueryParameter(param_name);
				request.queryParams.put(param_name, param_value);
			}
			return resolveRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析请求，生成UriDispatch对象
	 */
	public static UriDispatch resolveRequest(Scheme request) {
		boolean route = false;
		if (request == null || TextUtils.isEmpty(request.path)
				|| !routes.containsKey(request.path)) {
			route = false;
		} else {
			route = true;
		}

		if (!route) { return null; }

		try {
			Constructor<? extends UriDispatch> constructor = routes.get(
					request.path).getDeclaredConstructor(Scheme.class);
			// Lets non-public constructors be invoked too.
			constructor.setAccessible(true);

			return constructor.newInstance(request);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached when reflection fails or the constructor throws; the exception is printed, not
		// passed on.
		return null;
	}

}
