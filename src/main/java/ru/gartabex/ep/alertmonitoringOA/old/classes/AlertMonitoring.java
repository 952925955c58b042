/*
 * Holds an empty main method that does nothing when run.
 */
package ru.gartabex.ep.alertmonitoringOA.old.classes;

import java.sql.SQLException;

public class AlertMonitoring {

    public static void main(String[] args) throws SQLException, InterruptedException {
    }
}
