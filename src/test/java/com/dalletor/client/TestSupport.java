package com.dalletor.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared by the tests: the stand-in card in reader 0, components of a window, and modal notices.
 */
public final class TestSupport {

    /**
     * The PIN that insertCard gives the card; SmartCardManagerTest logs in with it.
     */
    public static final String PIN = "1234";

    private TestSupport() {
    }

    /** Inserts a new card into reader 0 through stubs/card.sh, holding the two test certificates copies times. */
    public static void insertCard(int copies) throws IOException, InterruptedException {
        // The paths are relative, so the tests must run from the project root.
        List<String> command = new ArrayList<>(List.of("bash", "stubs/card.sh", "0", PIN));
        for (int i = 0; i < copies; i++) {
            for (String name : new String[] {"imza", "diger"}) {
                // Each certificate is followed by its key file.
                command.add("src/test/resources/card/" + name + ".der");
                command.add("src/test/resources/card/" + name + ".key.der");
            }
        }
        Process process = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit of the script fails the calling test.
        if (process.waitFor() != 0) {
            throw new IOException("stubs/card.sh failed");
        }
    }

    /**
     * Depth-first search that returns the first match in component order, or null when none
     * matches.
     */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Optional<JDialog> notice() {
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .map(JDialog.class::cast).findFirst();
    }

    /**
     * Runs the action on the event thread, where it may block on a modal notice; closes that notice
     * and returns its text, or null when the action ended without one.
     */
    public static String pressAndCloseNotice(Runnable action) throws Exception {
        // Runs on its own thread because invokeAndWait blocks while a modal notice is open; this
        // thread polls for the notice.
        Thread presser = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(action);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        presser.start();
        String message = null;
        // Only the first notice is read and closed.
        while (presser.isAlive() && message == null) {
            Optional<JDialog> dialog = notice();
            if (dialog.isPresent()) {
                JOptionPane pane = find(dialog.get().getContentPane(), JOptionPane.class, p -> true);
                message = String.valueOf(pane.getMessage());
                // Disposed on the event thread, which lets the blocked action return.
                SwingUtilities.invokeLater(dialog.get()::dispose);
            }
            Thread.sleep(50);
        }
        // Waits at most ten seconds for the action to finish, then returns anyway.
        presser.join(10000);
        return message;
    }
}
