/*
 * Spring locale resolver that builds one Locale at construction from the locale.language and
 * locale.country config values. resolveLocale returns that locale for every request, and setLocale
 * changes nothing.
 */
package kr.co.renvetor.message;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.renvetor.conf.Config;

import org.springframework.web.servlet.LocaleResolver;

public class PropertyLocaleResolver implements LocaleResolver {
	private Locale locale;
	
	public PropertyLocaleResolver() throws IOException {
		String language = Config.getString("locale.language");
		String country = Config.getString("locale.country");
		locale = new Locale(language, country);
	}
	
	@Override
	public Locale resolveLocale(HttpServletRequest request) {
		return locale;		
	}

	@Override
	public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
		return;
	}
}
