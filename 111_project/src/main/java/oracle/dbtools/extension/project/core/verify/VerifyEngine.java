/*
 * Discovers verification services with ServiceLoader once, in a lazily built singleton, and
 * indexes each one by lowercased name and by lowercased group. Callers run a single service, one
 * group or every group, and the engine copies each service's messages into groupMessages, a group
 * → service → list store that each public run clears first. The report methods then print a header
 * and colored, column-aligned rows from that store, and printMessageSummary counts the stored
 * messages by level. Messages stay in the store until the next clearing run or until close()
 * discards the instance.
 */
package oracle.dbtools.extension.project.core.verify;

import static oracle.dbtools.extension.opm.utils.ConsoleColors.GREEN;
import static oracle.dbtools.extension.opm.utils.ConsoleColors.RED;
import static oracle.dbtools.extension.opm.utils.ConsoleColors.RESET;
import static oracle.dbtools.extension.opm.utils.ConsoleColors.YELLOW;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import lombok.NonNull;

import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.GeneralVerifyException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface.MessageLevel;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface.ServiceMessage;
import oracle.dbtools.extension.project.core.verify.services.example.VerifyServiceExample;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class VerifyEngine {
	/**
	 * Shared instance, built on first getInstance call and set back to null by close.
	 */
	static VerifyEngine instance;
    /**
     * Every loaded service keyed by lowercased name; because the put at construction runs before
     * the group duplicate check, a later provider with the same lowercased name replaces the
     * earlier one here.
     */
    Map<String,VerifyServiceInterface> services = new HashMap<String,VerifyServiceInterface>();
    /**
     * Lowercased group name mapped to lowercased service name mapped to the service; runGroup and
     * getGroupServiceNames look services up through this.
     */
    Map<String, HashMap<String, VerifyServiceInterface> > groups = new HashMap<String, HashMap<String, VerifyServiceInterface>>();

    /**
     * Messages gathered by runService through addMessage, keyed group then service, both
     * lowercased; reports and summaries read only from here.
     */
    HashMap<String,HashMap<String,List<ServiceMessage>>> groupMessages = new HashMap<String,HashMap<String,List<ServiceMessage>>>();
    private VerifyEngine() {

        // The loader is taken from VerifyServiceExample's class, so providers visible to that
        // class loader are discovered.
        ServiceLoader<VerifyServiceInterface> serviceLoader = ServiceLoader.load(
                VerifyServiceInterface.class, VerifyServiceExample.class.getClassLoader()
        );
        for (VerifyServiceInterface service : serviceLoader) {
            services.put(service.getName().toLowerCase(), service);
            GeneralMessages.debugMessage("Verification Service '" + service.getName().toLowerCase() + "' loaded");
            final String serviceName = service.getName().toLowerCase();
            final String group = service.getGroup().toLowerCase();
            // Group keys are stored lowercased, so the membership test compares lowercased values
            // on a snapshot of the keys.
            List<String> registeredGroups = new ArrayList<>(groups.keySet());
            if (ProjectUtils.ignoreCaseContains(registeredGroups,service.getGroup().toLowerCase())){
                HashMap<String,VerifyServiceInterface> groupServices = groups.get(service.getGroup().toLowerCase());
                List<String> registeredServices = new ArrayList<>(groupServices.keySet());
                // A second service with the same lowercased name in one group triggers a
                // SERVICE_EXISTS warning, and the first one stays in the group.
                if (ProjectUtils.ignoreCaseContains(registeredServices,serviceName)){
                    // Warn about service already existing...
                    ProjectConfig.getCurrentContext().writeln(VerifyMessages.format("SERVICE_EXISTS", service.getName()));
                    continue;
                } else {
                    groups.get(service.getGroup().toLowerCase()).put(service.getName().toLowerCase(), service);
                }
            } else {
                // The first service seen for a group creates that group's inner map.
                groups.put(service.getGroup().toLowerCase(), new HashMap<String,VerifyServiceInterface>());
                groups.get(service.getGroup().toLowerCase()).put(service.getName().toLowerCase(), service);
            }
        }
        GeneralMessages.debugMessage("Found " + services.size() + " services!");
	}

    /**
     * After this the next getInstance builds a new engine, which reruns discovery and starts with
     * an empty message store.
     */
    public static void close(){
        instance = null;
    }

	public static VerifyEngine getInstance(){
		if (instance == null){
			instance = new VerifyEngine();
		}
        ServiceLoader<VerifyServiceInterface> serviceLoader = ServiceLoader.load(
                VerifyServiceInterface.class
        );
        serviceLoader.reload();
		return instance;
	}

    /**
     * Negative counts clamp to zero, so a value wider than its column gets no padding instead of
     * throwing; for example, pad(10 - "Level".length()) gives 5 spaces.
     */
    public static String pad(int howMany) {
        return " ".repeat(Math.max(0, howMany));
    }

    public boolean serviceExists(String serviceName){
        List<String> serviceNames = new ArrayList<>(services.keySet());
        // Service names are stored lowercased, so any casing of serviceName matches.
        return ProjectUtils.ignoreCaseContains(serviceNames,serviceName.toLowerCase());
    }

    public boolean groupExists(String groupName){
        List<String> groupNames = new ArrayList<>(groups.keySet());
        return ProjectUtils.ignoreCaseContains(groupNames,groupName.toLowerCase());
    }

    /**
     * The header is always printed, even when the service's group has no stored messages and no
     * rows follow.
     */
    public void reportServiceMessages(String service, Path root){
        this.writeMessageRowHeader();
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
        // The group comes from the service's registration, not from the stored messages, so it
        // finds the right bucket in groupMessages.
        String group = getService(service.toLowerCase()).getGroup();
        if (groupMessages.get(group.toLowerCase()) != null){
            // If the group has messages but this service has none, the list is empty and nothing
            // is written.
            List<ServiceMessage> messages = groupMessages.get(group.toLowerCase()).getOrDefault(service.toLowerCase(), Collections.emptyList());
            for (ServiceMessage message: messages){
                writeMessageRow(group,service,message,root);
            }
        } else {
            return;
        }
    }

    public void reportGroupMessages(String group, Path root){
        this.writeMessageRowHeader();
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
        if (groupMessages.get(group.toLowerCase()) != null){
            for (String service: groupMessages.get(group.toLowerCase()).keySet()){
                // Inner keys were lowercased by addMessage, so lowercasing here still finds the
                // same list.
                List<ServiceMessage> messages = groupMessages.get(group.toLowerCase()).get(service.toLowerCase());
                for (ServiceMessage message: messages){
                    writeMessageRow(group,service,message,root);
                }
            }
        }
    }

    /**
     * Prints one header and then every stored row, group by group and service by service, in
     * HashMap iteration order.
     */
    public void reportAllMessages(Path root){
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();

        this.writeMessageRowHeader();
        for (String group: groupMessages.keySet()){
            for (String service: groupMessages.get(group.toLowerCase()).keySet()){
                for (ServiceMessage message: groupMessages.get(group.toLowerCase()).get(service.toLowerCase())){
                    writeMessageRow(group, service,message, root);
                }
            }
        }
    }

    private void writeMessageRowHeader(){
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
        // Column widths are 10, 15 and 30, the same ones writeMessageRow uses; for example, "Group
        // Name" is 10 characters and gets 5 spaces to fill its 15-wide column.
        ctx.writeln("Level" + pad(10-"Level".length()) + "Group Name" + pad(15-"Group Name".length()) + "Test Name"  + pad(30-"Test Name".length()) +  "Message");
        ctx.writeln("-----" + pad(10-"-----".length()) + "----------" + pad(15-"----------".length())   + "-----------" + pad(30-"-----------".length()) +  "-------------------------");
    }

    private void writeMessageRow(String group, String service, ServiceMessage message, Path root){
        String color;
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
        // HIDDEN messages print no row, though printMessageSummary still counts them.
        if (message.getLevel() == MessageLevel.HIDDEN){
            return;
        }
        // ERROR is red, WARN yellow and any other level green; only the level column is colored
        // because RESET follows it.
        if (message.getLevel().equals(MessageLevel.ERROR)){
            color = RED.code;
        } else if (message.getLevel().equals(MessageLevel.WARN)){
            color = YELLOW.code;
        } else {
            color = GREEN.code;
        }

        // write, not writeln: each branch below ends the row, either with a detail line or with an
        // empty writeln.
        ctx.write(color +
                message.getLevel() + VerifyEngine.pad(10-message.getLevel().toString().length()) +
                RESET.code +
                group + VerifyEngine.pad(15-group.length()) +
                service + VerifyEngine.pad(30-service.length()) +
                message.getMessage()
        );
        // The type check ignores case; a "file" detail is cast to File and shown relative to root,
        // and an "exception" detail is cast to Exception.
        if (message.getType() != null && message.getType().equalsIgnoreCase("file")){
            File file = (File) message.getDetail();
            ctx.writeln("\n  FILE: path=" + root.relativize(Paths.get(file.toString())));
        } else if (message.getType() != null && message.getType().equalsIgnoreCase("exception")){
            Exception exception = (Exception) message.getDetail();
            ctx.writeln("\n  EXCEPTION: Cause=" + exception.getCause() + "\tMessage=" + exception.getMessage());
        } else {
            ctx.writeln("");
        }
    }

    /**
     * List.copyOf gives an unmodifiable snapshot, so later loading or closing does not change it.
     */
    public List<String> getAllServiceNames(){
        return List.copyOf(services.keySet());
    }

    public List<String> getAllGroupNames(){
        return List.copyOf(groups.keySet());
    }

    public List<String> getGroupServiceNames(@NonNull String group){
        // Group lookup is by lowercased name, matching how the constructor stored the keys.
        return List.copyOf(groups.get(group.toLowerCase()).keySet());
    }

    private VerifyServiceInterface getService(@NonNull String serviceName){
        return services.get(serviceName.toLowerCase());
    }

    private List<VerifyServiceInterface> getGroupServices(@NonNull String group){
        return List.copyOf(groups.get(group.toLowerCase()).values());
    }

    private boolean runService(String serviceName, HashMap<String,Object> params, boolean summary, boolean resetErrs){
        // Resolves the lowercased name through services and passes the summary and reset flags
        // through unchanged.
        @NonNull VerifyServiceInterface service = getService(serviceName.toLowerCase());
        return runService(service, params, summary, resetErrs);
    }

    public boolean runService(@NonNull VerifyServiceInterface service){
        // Public entry points reset the message store and skip the summary.
        return runService(service, null,false, true);
    }

    public boolean runService(@NonNull String serviceName){
        return runService(serviceName.toLowerCase(), null);
    }

    public boolean runService(@NonNull String serviceName, HashMap<String,Object> params){
        @NonNull VerifyServiceInterface service = getService(serviceName.toLowerCase());
        return runService(service, params, false, true);
    }

    private boolean runService(@NonNull VerifyServiceInterface service,HashMap<String,Object> params) {
        return runService(service,params, false, true);
    }

    /**
     * resetErrs clears every stored message, not just this service's; runGroup passes false so a
     * group's messages build up across its services.
     */
    private boolean runService(@NonNull VerifyServiceInterface service, HashMap<String, Object> params, boolean summary, boolean resetErrs){
        boolean result = false;
        if (resetErrs) {
            groupMessages.clear();
        }
        // A GeneralVerifyException leaves result false, but the messages the service recorded are
        // still collected below; other exceptions propagate and skip that collection.
        try {
            result = service.executeTest(params);
        } catch (GeneralVerifyException e) {
            // An exception occurred
        }
        // Messages are read from the service after it runs and filed under its own lowercased
        // group and name.
        if (service.getMessages() != null) {
            for (ServiceMessage message : service.getMessages()) {
                addMessage(service.getGroup().toLowerCase(), service.getName().toLowerCase(), message);
            }
        }
        if (summary) {
            printMessageSummary(null, service.getName().toLowerCase());
        }
        return result;
    }

    /**
     * Counts cover everything in the store whatever the arguments are; groupName and serviceName
     * only choose the heading format, for example one ERROR and two INFO messages print 1, 0 and
     * 2.
     */
    public void printMessageSummary(String groupName, String serviceName){
        ScriptRunnerContext ctx = ProjectConfig.getCurrentContext();
        HashMap<MessageLevel,Integer> levels = new HashMap<MessageLevel,Integer>();
        // Each level starts at zero so the increment below can read the current count.
        levels.put(MessageLevel.HIDDEN,0);
        levels.put(MessageLevel.ERROR,0);
        levels.put(MessageLevel.WARN,0);
        levels.put(MessageLevel.INFO,0);
        for (String group: groupMessages.keySet()){
            for (String service: groupMessages.get(group.toLowerCase()).keySet()){
                for (ServiceMessage message: groupMessages.get(group.toLowerCase()).get(service.toLowerCase())){
                    levels.put(message.getLevel(),levels.get(message.getLevel()) + 1);
                }
            }
        }
        ctx.writeln("-------- Results Summary ----------");
        // groupName takes precedence over serviceName, and when both are null the overall summary
        // format is used.
        if (groupName != null){
            ctx.writeln(VerifyMessages.format("VERIFY_MESSAGE_GROUP",
                    groupName,
                    RED.code, levels.getOrDefault(MessageLevel.ERROR,0), RESET.code,
                    YELLOW.code, levels.getOrDefault(MessageLevel.WARN,0), RESET.code,
                    GREEN.code, levels.getOrDefault(MessageLevel.INFO,0), RESET.code));
        } else if (serviceName != null){
            ctx.writeln(VerifyMessages.format("VERIFY_MESSAGE_SERVICE",
                    serviceName,
                    RED.code, levels.getOrDefault(MessageLevel.ERROR,0), RESET.code,
                    YELLOW.code, levels.getOrDefault(MessageLevel.WARN,0), RESET.code,
                    GREEN.code, levels.getOrDefault(MessageLevel.INFO,0), RESET.code));
        } else {
            ctx.writeln(VerifyMessages.format("VERIFY_MESSAGE_SUMMARY",
                    RED.code, levels.getOrDefault(MessageLevel.ERROR,0), RESET.code,
                    YELLOW.code, levels.getOrDefault(MessageLevel.WARN,0), RESET.code,
                    GREEN.code, levels.getOrDefault(MessageLevel.INFO,0), RESET.code));
        }

        // The closing rule is written only when the project.debug property is false.
        if (!(Boolean) ProjectConfig.getCurrentContext().getProperty("project.debug")) {
            ctx.writeln("---------------------------------\n");
        }
    }

    public boolean runGroup(@NonNull String group){
        // Runs with no parameters; like the two-argument form, it clears stored messages and
        // prints a group summary.
        return runGroup(group.toLowerCase(), null);
    }

    public boolean runGroup(@NonNull String group, HashMap<String,HashMap<String,Object>> parmsSet){
        return runGroup(group.toLowerCase(), parmsSet, true,true);
    }

    /**
     * A service missing from parmsSet runs with null params. retResult becomes false when any
     * service reports a failure.
     */
    private boolean runGroup(@NonNull String group, HashMap<String,HashMap<String,Object>> parmsSet, boolean summary, boolean clearLog){
        // Clearing happens once before the loop, so each service's messages are added next to the
        // others from the same run.
        if (clearLog) {
            groupMessages.clear();
        }
        boolean retResult = true;
        List<String> serviceNames = getGroupServiceNames(group.toLowerCase());
        for (String serviceName: serviceNames){
            VerifyServiceInterface service = groups.get(group.toLowerCase()).get(serviceName.toLowerCase());
            HashMap<String,Object> parms;
            if (parmsSet != null){
                // The lookup uses the lowercased service name as an exact key, so parmsSet keys
                // must be lowercase to be found.
                parms = parmsSet.getOrDefault(serviceName.toLowerCase(), null);
            } else {
                parms = null;
            }
            // A failing service sets retResult false but does not stop the services after it.
            if (!runService(service, parms,false,false)){
                retResult = false;
            }
        }

        if (summary){
            printMessageSummary(group.toLowerCase(), null);
        }
        return retResult;
    }

    /**
     * Clears the store once, runs each group without its own clearing or summary, and then prints
     * a single overall summary; parmsSet is keyed by lowercased group name.
     */
    public boolean runAllGroups(HashMap<String,HashMap<String,HashMap<String,Object>>> parmsSet){
        boolean masterResult = true;
        groupMessages.clear();
        boolean retResult = true;
        List<String> groups = getAllGroupNames();
        for (String group: groups){
            HashMap<String,HashMap<String,Object>> parms;
            if (parmsSet != null){
                parms = parmsSet.getOrDefault(group.toLowerCase(), null);
            } else {
                parms = null;
            }
            boolean result =runGroup(group.toLowerCase(), parms,false,false);
            if (!result){
                masterResult = false;
            }
        }
        printMessageSummary(null, null);
        return masterResult;
    }

    public List<ServiceMessage> getServiceMessages(String service) {
        // Returns a read-only view of the stored list, or an empty list when the service's group
        // or the service has no messages yet.
        return Collections.unmodifiableList(groupMessages.getOrDefault(getService(service.toLowerCase()).getGroup().toLowerCase(), new HashMap<>()).getOrDefault(service.toLowerCase(), Collections.emptyList()));
    }

    public Map<String, List<ServiceMessage>> getGroupMessages(String group){
        // Read-only view of the group's inner map; a group with no stored messages yields an empty
        // map.
        return Collections.unmodifiableMap(groupMessages.getOrDefault(group.toLowerCase(), new HashMap<>()));
    }

    public HashMap<String,HashMap<String,List<ServiceMessage>>> getAllMessages(){
        // Returns the store itself, not a copy or view, so changes a caller makes alter what the
        // report and summary methods see.
        return groupMessages;
    }

    private void addMessage(String group, String service, ServiceMessage message){
        // Creates the group map and service list on first use so the add below always has a list
        // to append to.
        groupMessages.computeIfAbsent(group.toLowerCase(), k -> new HashMap<>());
        groupMessages.get(group.toLowerCase()).computeIfAbsent(service.toLowerCase(), k -> new ArrayList<ServiceMessage>());
        groupMessages.get(group.toLowerCase()).get(service.toLowerCase()).add(message);

    }

}
