package net.quaritor.mobicontrol.commons;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a mapping from service identifiers to the service start intent actions.
 */
@SuppressWarnings("unchecked")
public final class SotiApiServiceType {
	public static final String SERVICE_PACKAGE_BASE = "net.quaritor.mobicontrol";
	public static final String SERVICE_TYPE_ENTERPRISE = "enterprise";
	public static final String SERVICE_TYPE_ANDROID_PLUS = "androidplus";
	public static final String SERVICE_TYPE_REMOTE_CONTROL = "remotecontrol";

	public static final String SERVICE_TYPE_INTENT_SUFFIX = ".START_SERVICE";
	private static final Map<String, String> SERVICE_IDENTIFIER_MAP = new HashMap<String, String>();
	
	static {
		SERVICE_IDENTIFIER_MAP.put(SERVICE_TYPE_ENTERPRISE, SERVICE_PACKAGE_BASE + "." + SERVICE_TYPE_ENTERPRISE + SERVICE_TYPE_INTENT_SUFFIX);
		SERVICE_IDENTIFIER_MAP.put(SERVICE_TYPE_ANDROID_PLUS, SERVICE_PACKAGE_BASE + "." + SERVICE_TYPE_ANDROID_PLUS + SERVICE_TYPE_INTENT_SUFFIX);
		SERVICE_IDENTIFIER_MAP.put(SERVICE_TYPE_REMOTE_CONTROL, SERVICE_PACKAGE_BASE + "." + SERVICE_TYPE_REMOTE_CONTROL + SERVICE_TYPE_INTENT_SUFFIX);
	}
	
	private SotiApiServiceType(){}

	/**
	 * Add a new service identifier to the globally accessible map of identifiers.
	 *
	 * @param identifier like androidplus, enterprise, or remotecontrol. Or something different.
	 * @param intentName Full intent name.
	 */
	public static void addServiceIdentifier(String identifier, String intentName) {
		synchronized (SERVICE_IDENTIFIER_MAP) {
			if (!SERVICE_IDENTIFIER_MAP.keySet().contains(identifier)) {
				SERVICE_IDENTIFIER_MAP.put(identifier, intentName);
			}
		}
	}

	/**
	 * Get the intent based on the identifier.
	 *
	 * @param identifier service identifier to lookup intent.
	 * @return Optional of the identifier if found, otherwise absent.
	 */
	static Optional<String> getIntentAction(String identifier) {
		Optional<String> intentAction = Optional.absent();
		synchronized (SERVICE_IDENTIFIER_MAP) {
			if (SERVICE_IDENTIFIER_MAP.keySet().contains(identifier)){
				intentAction = Optional.of(SERVICE_IDENTIFIER_MAP.get(identifier));
			}
		}
		
		return intentAction;
	}
}
