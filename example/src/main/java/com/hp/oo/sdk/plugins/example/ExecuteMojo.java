/*
 * Defines a Maven goal named execute whose only effect is writing one info-level line to the build
 * log.
 */
package com.hp.oo.sdk.plugins.example;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Mojo;

/**
 * The content plugin's own action.
 */
@Mojo(name = "execute")
public class ExecuteMojo extends AbstractMojo {

    @Override
    public void execute() {
        getLog().info("Example content plugin action executed");
    }
}
