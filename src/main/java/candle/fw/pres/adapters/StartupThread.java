/*
 * Connects a terminal adapter to its host on a background thread after a half-second pause. It
 * then builds a script runner on the new terminal with the listener attached and, when connected
 * inside a workspace, plays a startup script followed by the workspace entry script. It reads and
 * writes the owner's fields directly, and the toolbar is updated at the end even when connecting
 * throws.
 */
package candle.fw.pres.adapters;

class StartupThread extends Thread {
    private final TerminalEmulatorAdapter runtimeListener;
    private final TerminalEmulatorAdapter owner;

    StartupThread(TerminalEmulatorAdapter owner, TerminalEmulatorAdapter listener) {
        this.owner = owner;
        this.runtimeListener = listener;
    }

    public void run() {
        // short delay before connecting
        try { Thread.sleep(500); } catch(Exception cx) {}

        try {
            owner.running = owner.connectToHost(owner.host, owner.port, owner.terminalType);

            if (owner.mTerminal != null) {
                owner.mTerminalScript = new TerminalScriptHOD(owner.mTerminal, runtimeListener);
                owner.mTerminalScript.setDefaultTimeout(owner.defaultWaitTimeout.intValue());
                owner.mTerminalScript.setScriptTerminalType(owner.terminalType);
                owner.mTerminalScript.addRuntimeListener(runtimeListener);
            }

            // connected - run startup script
            if (owner.running && owner.myWorkspace != null) {
                String aScript;

                // A non-null "terminalScript" symbol value takes the place of startupScriptName.
                aScript = (String)owner.getSymbolValue("terminalScript");

                if (aScript != null) {
                    owner.startPlayer(aScript);
                } else {
                    owner.startPlayer(owner.startupScriptName);
                }

                // wait for the startup script to finish
                while (owner.isPlayerActive()) {
                }

                // Reached only after isPlayerActive reports false, so the entry script starts once
                // the startup player has stopped.
                owner.startPlayer(owner.workspaceEntryScriptName);

            }
        } catch (Exception qx) {
            qx.printStackTrace();
        }

        // update toolbar
        owner.updateToolbar();

    } // run
}
