package app.core;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.mediplan.models.medikationsplan.MediPlan;

import app.http.HttpException;

/**
 * Session contract covering settings, the current order and its activities, customers, catalogs,
 * device registration and sync state.
 */
public interface SessionService
{
	Zustand getSettings();
	ChatController getState();
	void assignOrder(Dienstauftrag order);
	Dienstauftrag getOrder();
	void addActivity(Taetigkeit activity) ;
	Vorschau getPreview();
	byte[] holeWundfoto(String id);
	long getTimestamp();
	Mitarbeiter getEmployee();
	Leistungsprotokoll [] getServiceLogs();
	Kunde findCustomer(BackendId kid);
	void setNote(String number);
	void createUnterbrechungen(Taetigkeit target);
	/**
	 * Only this method and getEmployeeCode declare HttpException, so callers must handle it.
	 */
	MediPlan pznsAuflösen(MediPlan plan) throws HttpException;
	void callCustomer(Kunde customer, String number);
	void recordClockChange();
	Kataloge getCatalogs();
	PhoneContact[] getInfoItems();
	Kunde[] getCustomers();
	boolean canCallOffline();
	boolean isTraining();
	GeraeteRegistrierung getDeviceRegistration();
	CupboardDao getMessageFactory();
	String getEmployeeCode() throws HttpException;
	boolean isTracking();
	boolean canHandle(CfgHandleWithDefault setting);
	void reset();
	boolean isStarted();
	Kundeninfo getCustomerInfo(Kunde current);
	/** Inactivity timeout in ms while on duty. */
	long getInactivityTimeout();
	boolean isDemoMode();
	void dial(String number);
	/** True while a duty is running (the state is not "ausser Dienst"). */
	boolean isDutyActive();
	/** True once the core has finished its start-up phases. */
	boolean isInitialized();
}
