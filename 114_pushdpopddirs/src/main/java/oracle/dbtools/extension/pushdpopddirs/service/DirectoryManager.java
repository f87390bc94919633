package oracle.dbtools.extension.pushdpopddirs.service;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.IntFunction;

import oracle.dbtools.extension.pushdpopddirs.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The directory stack of a script runner context (one per context, {@code ctx.getService}): the
 * first entry is the top, the current working directory once something was pushed; entries are
 * counted from 0 at the top ({@code +n}) or from 0 at the bottom ({@code -n}).
 */
public class DirectoryManager {
    private final Deque<String> directories = new ArrayDeque<>();

    /** A copy of the stack, top first. */
    public Deque<String> getDirectories() {
        return new ArrayDeque<>(directories);
    }

    public void clearDirectories() {
        directories.clear();
    }

    public void pushDirectory(String directory) {
        directories.push(directory);
    }

    /** Puts the directory below the top, leaving the top (the working directory) as it is. */
    public void pushInSecondPosition(String directory) {
        String top = directories.poll();
        directories.push(directory);
        if (top != null) {
            directories.push(top);
        }
    }

    /** Removes the top entry. */
    public String popDirectory() {
        return directories.pop();
    }

    /** The top entry, or null. */
    public String getCurrentDirectory() {
        return directories.peek();
    }

    /** Removes the n-th entry counted from the top (0 is the top). */
    public String popPlus(int index) {
        List<String> list = new ArrayList<>(directories);
        String removed = list.remove(index);
        reset(list);
        return removed;
    }

    /** Removes the n-th entry counted from the bottom (0 is the bottom). */
    public String popMinest(int index) {
        return popPlus(directories.size() - 1 - index);
    }

    /** Turns the stack so that its n-th entry counted from the top is on top; that entry. */
    public String pushPlus(int index) {
        List<String> list = new ArrayList<>(directories);
        if (index < 0 || index >= list.size()) {
            throw new IndexOutOfBoundsException(index);
        }
        List<String> rotated = new ArrayList<>(list.subList(index, list.size()));
        rotated.addAll(list.subList(0, index));
        reset(rotated);
        return rotated.get(0);
    }

    /** Turns the stack so that its n-th entry counted from the bottom is on top; that entry. */
    public String pushMinest(int index) {
        return pushPlus(directories.size() - 1 - index);
    }

    /**
     * Runs a {@code +n}/{@code _n} turn of the stack given as typed ("+2", "_1"), changes to the
     * directory that comes on top and prints the stack.
     */
    public void navigateStack(ScriptRunnerContext ctx, DirectoryManager manager, String directoryPath, IntFunction<String> turn) {
        int index = Integer.parseInt(directoryPath.substring(1));
        try {
            List<String> before = new ArrayList<>(manager.getDirectories());
            String top = turn.apply(index);
            if (FileUtils.changeDirectory(ctx, top) == null) {
                manager.reset(before);
                ctx.writeln("pushd: " + top + ": No such file or directory");
                return;
            }
            manager.printDirectories(ctx, manager.getDirectories());
        } catch (IndexOutOfBoundsException e) {
            ctx.writeln("pushd: No such entry in the directory stack at index " + index);
        } catch (IOException e) {
            ctx.writeln(e.getMessage());
        }
    }

    /** Writes the stack on one line, top first. */
    public void printDirectories(ScriptRunnerContext ctx, Deque<String> stack) {
        ctx.writeln(String.join(" ", stack));
    }

    private void reset(List<String> list) {
        directories.clear();
        directories.addAll(list);
    }
}
