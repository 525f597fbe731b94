package com.dalletor.client;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs on the event dispatch thread once the Spring context is ready: the application bean that
 * owns the tray icon stays a hidden frame.
 */
class ContextReadyRunner implements Runnable {
    final ConfigurableApplicationContext ctx;

    ContextReadyRunner(ConfigurableApplicationContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void run() {
        // getBean is called only when this runs, so the bean must already be in the context, or
        // Spring throws.
        DalletorClientApplication app = ctx.getBean(DalletorClientApplication.class);
        app.setVisible(false);
    }
}
