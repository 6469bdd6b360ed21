package kr.co.renvetor.servlet.controller;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.renvetor.log.Logger;
import kr.co.renvetor.log.LoggerFactory;
import kr.co.renvetor.servlet.OverpassParameterMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.servlet.mvc.multiaction.InternalPathMethodNameResolver;
import org.springframework.web.servlet.mvc.multiaction.MethodNameResolver;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Controller 클래스의 최상위 class<br/>
 */
public abstract class OverpassController extends AbstractController {
	protected final Logger logger = LoggerFactory.getLogger(OverpassController.class);

	@Autowired
	private Environment env;

	private String ext;

	/**
	 * Read lazily because env is injected after construction. If the property is missing, ext
	 * stays null and the lookup repeats on every call.
	 */
	protected String getExt() {
		if (this.ext == null)
			this.ext = env.getProperty("method.ext");
		
		return this.ext;
	}


    /** ssl 여부 */
    protected boolean ssl = false;


	/**
	 * The id of the {@code PAGE_NOT_FOUND_LOG_CATEGORY}.
	 */
	public static final String PAGE_NOT_FOUND_LOG_CATEGORY = "org.springframework.web.servlet.PageNotFound";

	/**
	 * Suffix for last-modified methods: "LastModified".
	 */
	public static final String LAST_MODIFIED_METHOD_SUFFIX = "LastModified";


	protected MethodNameResolver methodNameResolver = new InternalPathMethodNameResolver();

	/** Methods keyed by method name String */
	protected final Map<String, Method> handlerMethodMap = new HashMap<String, Method>();

	/** LastModified methods keyed by handler method name (without LAST_MODIFIED_METHOD_SUFFIX) */
	private final Map<String, Method> lastModifiedMethodMap = new HashMap<String, Method>();

	/** Methods keyed by exception class */
	private final Map<Class<?>, Method> exceptionHandlerMap = new HashMap<Class<?>, Method>();

	/** Object we'll invoke methods on. Defaults to this. */
	private Object delegate;


	/**
	 * Create a new controller and register the handler methods of this class.
	 */
	protected OverpassController() {
		// Registration runs inside this constructor, before any subclass constructor or field
		// initializer. An overriding isHandlerMethod therefore sees subclass fields still unset.
		this.delegate = this;
		this.registerHandlerMethods(this.delegate);
	}


	/**
	 * Checks the return type of the given method is allowed: that is ModelAndView,
	 * Map, String (view name) or void (if the method handles the response
	 * itself).
	 * <p>Subclasses can override this to support other types.
	 * @param method the method to check
	 */
	protected boolean isHandlerMethod(Method method) {
		Class returnType = method.getReturnType();

		// Exception handlers also pass this check, so registerHandlerMethods tests them first to
		// keep them out of handlerMethodMap.
		return (ModelAndView.class.equals(returnType) || Map.class.equals(returnType)
			|| String.class.equals(returnType) || void.class.equals(returnType));
	}

	/**
	 * Invokes the specified handler method.
	 */
	protected abstract ModelAndView invokeNamedMethod(
			String methodName, HttpServletRequest request, HttpServletResponse response) throws Exception;


	/**
	 * Invokes the named method.
	 * <p>Uses a custom exception handler if possible; throws an exception else.
	 */
	protected final ModelAndView invokeNamedMethod(
			String methodName, HttpServletRequest request, HttpServletResponse response, OverpassParameterMap parameterMap) throws Exception {

		// The lookup is by bare name, and the method gets the parameter map as its only argument.
		// A registered method with another signature fails with IllegalArgumentException, which
		// goes to handleException like any handler failure.
		Method method = this.handlerMethodMap.get(methodName);
		if (method == null) {
			throw new NoSuchRequestHandlingMethodException(methodName, getClass());
		}

		try {
			// Invoke handler method via reflection.
			Object returnValue = method.invoke(this.delegate, parameterMap);
			// Massage return value into ModelAndView.
			return massageReturnValueIfNecessary(returnValue);
		}
		catch (InvocationTargetException ex) {
			// The handler method threw an exception.
			return handleException(request, response, ex.getTargetException());
		}
		catch (Exception ex) {
			// The reflective invocation itself failed.
			return handleException(request, response, ex);
		}
	}


	/**
	 * Register all handler methods and exception handler methods of the given object.
	 * @param delegate the object to check for handler methods
	 */
	private void registerHandlerMethods(Object delegate) {
		this.handlerMethodMap.clear();
		this.lastModifiedMethodMap.clear();
		this.exceptionHandlerMap.clear();

		// Look at all methods in the class, registering handler methods under
		// the method name, and looking for exception handlers.
		Method[] methods = delegate.getClass().getMethods();
		// getMethods returns only public methods, inherited ones included. Any public method with
		// an allowed return type, such as toString, is registered under its name. Overloads share
		// one key, and the later one in iteration order wins.
		for (Method method : methods) {
			if (isExceptionHandlerMethod(method)) {
				registerExceptionHandlerMethod(method);
			}
			else if (isHandlerMethod(method)) {
			    registerHandlerMethod(method);
			    registerLastModifiedMethodIfExists(delegate, method);
			}
		}
	}

	/**
	 * Determine whether the given method qualifies as "exception handler".
	 * <p>Checks for three arguments, the third of type Throwable
	 * (or a subclass).
	 * @param method the method to check
	 */
	private boolean isExceptionHandlerMethod(Method method) {
		// The third parameter type becomes the key in exceptionHandlerMap.
		return (isHandlerMethod(method) && method.getParameterTypes().length == 3
				&& Throwable.class.isAssignableFrom(method.getParameterTypes()[2]));
	}

	/**
	 * Register an exception handler method.
	 * @param method the method to register
	 */
	private void registerExceptionHandlerMethod(Method method) {
		// Keyed by the exact declared Throwable type. A second handler for the same type replaces
		// the first.
		this.exceptionHandlerMap.put(method.getParameterTypes()[2], method);
	}

	/**
	 * Register a handler method.
	 * @param method the method to register
	 */
	private void registerHandlerMethod(Method method) {
		this.handlerMethodMap.put(method.getName(), method);
	}

	/**
	 * Registers a last-modified method if one exists.
	 */
	private void registerLastModifiedMethodIfExists(Object target, Method method) {
		try {
			// For handler "list" this looks for public "listLastModified(HttpServletRequest)". A
			// wrong return type throws out of the constructor.
			Method lastModifiedMethod =
					target.getClass().getMethod(method.getName() + LAST_MODIFIED_METHOD_SUFFIX, new Class[] {HttpServletRequest.class});
			Class<?> returnType = lastModifiedMethod.getReturnType();
			if (Long.TYPE.equals(returnType) || Long.class.equals(returnType)) {
				this.lastModifiedMethodMap.put(method.getName(), lastModifiedMethod);
			}
			else {
				throw new IllegalStateException("last-modified method [" + lastModifiedMethod +
						"] declares an invalid return type - needs to be 'long' or 'Long'");
			}
		}
		catch (NoSuchMethodException ex) {
			// No last-modified method for this handler method.
		}
	}

	/**
	 * Converts the result into a ModelAndView if it is a ModelAndView, Map or String;
	 * otherwise returns {@code null}.
	 * @param result the result of the invoked handler method
	 */
	private ModelAndView massageReturnValueIfNecessary(Object result) {
		// null comes back both for a null or void result and for any unsupported type. It means
		// the response was written directly.
		if (result instanceof ModelAndView) {
			return (ModelAndView) result;
		}
		else if (result instanceof Map) {
			return new ModelAndView().addAllObjects((Map) result);
		}
		else if (result instanceof String) {
			return new ModelAndView((String) result);
		}
		else if (result == null) {
			// Either returned null or was 'void' return.
			// We'll assume that the method handled the response
			// itself if it's a 'void' return.
			return null;
		}

		return null;
	}

	/**
	 * Handle the case where no request handler method was found for the particular HTTP request method.
	 * <p>The default implementation logs a warning and sends an HTTP 404 error.
	 * @param ex the NoSuchRequestHandlingMethodException to be handled
	 * @param request current HTTP request
	 * @param response current HTTP response
	 * @return {@code null}, the response is handled directly
	 * @throws Exception an Exception that should be thrown as result of the servlet request
	 */
	protected ModelAndView handleNoSuchRequestHandlingMethod(
			NoSuchRequestHandlingMethodException ex, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		pageNotFoundLogger.warn(ex.getMessage());
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return null;
	}

	/**
	 * Invoke the exception handler registered for the given exception,
	 * or re-throw the exception if there is none.
	 */
	private ModelAndView handleException(
			HttpServletRequest request, HttpServletResponse response, Throwable ex)
			throws Exception {

		Method handler = getExceptionHandler(ex);
		if (handler != null) {
			try {
				// The handler receives the unwrapped cause, not the InvocationTargetException.
				Object returnValue = handler.invoke(this.delegate, request, response, ex);
				return massageReturnValueIfNecessary(returnValue);
			}
			catch (InvocationTargetException ex2) {
				// The handler's own exception is what propagates. The original exception survives
				// only in this log entry.
				logger.error("Original exception overridden by exception handling failure", ex);
				ReflectionUtils.rethrowException(ex2.getTargetException());
			}
			catch (Exception ex2) {
				logger.error("Failed to invoke exception handler method", ex2);
			}
		}
		else {
			// If we aren't handling it, re-throw it, so it can be handled upstream.
			ReflectionUtils.rethrowException(ex);
		}
		// Reached only when the handler could not be invoked reflectively, as logged above. Both
		// rethrowException calls always throw.
		throw new IllegalStateException("Should never get here");
	}

	/**
	 * Return the exception handler for the given exception type,
	 * searching up the exception's class hierarchy.
	 * @param exception the exception to handle
	 * @return the method handling the exception, or {@code null} if none found
	 */
	protected Method getExceptionHandler(Throwable exception) {
		// Walks superclasses only, so a handler for Exception also catches IOException. Interfaces
		// are ignored. Returns null when nothing up to Throwable matches.
		Class exceptionClass = exception.getClass();
		Method handler = this.exceptionHandlerMap.get(exceptionClass);
		while (handler == null && !exceptionClass.equals(Throwable.class)) {
			exceptionClass = exceptionClass.getSuperclass();
			handler = this.exceptionHandlerMap.get(exceptionClass);
		}
		return handler;
	}


	/**
	 * Logger that is available to subclasses.
	 */
	protected static final Log pageNotFoundLogger = LogFactory.getLog(PAGE_NOT_FOUND_LOG_CATEGORY);


	/**
	 * Return a ModelAndView object redirecting to the given URL.
	 * @param viewName the URL to redirect to
	 */
	protected ModelAndView redirect(String viewName) {
		return new ModelAndView(new RedirectView(viewName));
	}

	protected ModelAndView forward(String viewName) {
		// No model, only the view name.
		return new ModelAndView(viewName, null);
	}

	protected ModelAndView forward(String viewName, Map<String, ?> model) {
		return new ModelAndView(viewName, model);
	}

}
