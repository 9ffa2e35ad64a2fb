/*
 * Holds process-wide service references in static fields behind plain getters and setters.
 * getAdapter builds a fresh Connection from the registered class on every call rather than caching
 * one. setAdapterClass calls it once, so a class that cannot be instantiated fails at
 * registration.
 */
package net.dorraro;

import app.net.Connection;
import app.signal.TonePlayer;
import app.log.DefaultLogger;
import app.log.Logger;
import app.store.RecordStoreManager;
import net.elvenia.NetworkInfo2;

/**
 * Static registry of services. Everything is null until set, except agentName, which starts as "",
 * and sink, which starts as a DefaultLogger.
 */
public class Services {

	private static String agentName = "";
	private static NetworkStatus networkStatus;
	private static TonePlayer storage;
	private static RecordStoreManager settings; 
	
	private static NetworkInfo2 networkInfo;
	
	private static Class<? extends Connection> adapterClass; 
	
	/**
	 * A DefaultLogger built with no handlers, so messages sent here reach nothing until a handler
	 * is added.
	 */
	private static Logger sink = new DefaultLogger();
	
	public static String getAgentName() {
		return agentName; 		
	}
	
	public static NetworkStatus getNetworkStatus() { return Services.networkStatus; }
	
	public static NetworkInfo2 getNetworkInfo() { 
		return networkInfo; 
	}
	
	public static RecordStoreManager getSettings() { return Services.settings; }
	
	public static TonePlayer getStorage() { return Services.storage; }
	
	/**
	 * Returns null when no class is set; otherwise it calls newInstance each time and turns
	 * InstantiationException or IllegalAccessException into a RuntimeException naming the class.
	 */
	public static Connection getAdapter() { 
		try {
			return Services.adapterClass == null ? null : Services.adapterClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException("Can't instantiate " + adapterClass.getName() + ": " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Can't access " + adapterClass.getName() + ": " + e.getMessage());
		} catch (ClassCastException e) {
			throw new RuntimeException(adapterClass.getName() + " does not implement TcpConnectionAdapter.");
		}
	}

	public static Logger getSink() {
		return sink;
	}

	/**
	 * Fetched from Clock on each call, not stored here.
	 */
	public static Clock getClock() {
		return Clock.getInstance();
	}

	// Configuration
	
	public static void setAgentName(String agent) { 
		Services.agentName = agent; 
	}

	public static void setNetworkStatus(NetworkStatus status) { 
		Services.networkStatus = status; 
	}

	public static void setNetworkInfo(NetworkInfo2 info) { 
		Services.networkInfo = info; 
	}

	public static void setSettings(RecordStoreManager settings) {
		Services.settings = settings; 
	}
	
	public static void setStorage(TonePlayer storage) {
		Services.storage = storage; 
	}
	
	public static void setAdapterClass(Class<? extends Connection> clazz) { 
		// Assigned before the trial instantiation, so if getAdapter throws, the field still holds
		// clazz.
		Services.adapterClass = clazz;
		// instantiate once so that a bad adapter class fails right away
		Services.getAdapter();
	}
}
