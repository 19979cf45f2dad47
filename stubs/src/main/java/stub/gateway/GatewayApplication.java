// Stand-in for the platform gateway, which cannot be had here (see the README): not part of the library.
package stub.gateway;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Stand-in for the platform gateway, which can't be had here: it serves the paths the library
 * calls (generic RPC over tables, SQL, approval processes, files) and does the work on in-memory H2.
 */
@SpringBootApplication
public class GatewayApplication {

    public static void main(String[] args) {
        start(args);
    }

    /**
     * Port 8090 on 127.0.0.1 unless the arguments say otherwise (--server.port=0 for a free one).
     */
    public static ConfigurableApplicationContext start(String... args) {
        return new SpringApplicationBuilder(GatewayApplication.class)
                .properties("server.port=8090", "server.address=127.0.0.1",
                        "spring.datasource.url=jdbc:h2:mem:gateway;MODE=MySQL;DATABASE_TO_LOWER=TRUE")
                .run(args);
    }
}
