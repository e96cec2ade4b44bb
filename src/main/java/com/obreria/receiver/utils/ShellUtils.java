/*
 * Runs one command in a child su or sh process by writing it to the shell's standard input, then
 * blocks until the shell exits.
 */
package com.obreria.receiver.utils;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShellUtils {

    /**
     * Runs command through su when isRoot, else sh, and waits for it. Returns its exit status, or
     * -1 when it could not be run.
     */
    public static int execCommand(String command, boolean isRoot) {
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            try (DataOutputStream os = new DataOutputStream(process.getOutputStream())) {
                // The trailing exit makes the shell quit after the command, and a plain exit
                // returns the last command's status, which waitFor then yields.
                os.writeBytes(command + "\nexit\n");
            }
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
