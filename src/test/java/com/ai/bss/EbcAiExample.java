/*
 * Runs the component as a host application would: it boots a Spring context, base64-encodes the
 * image file named by the second argument and prints what the chosen job returns.
 */
package com.ai.bss;

import com.ai.bss.components.ebcai.service.EbcAiService;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Plays the host: loads the component with example.properties and calls the job named by args[0]
 * on the image file args[1], with the values after it.
 */
@SpringBootApplication
public class EbcAiExample {

    public static void main(String[] args) throws Exception {
        // Must be set before the context starts so that Spring Boot reads example.properties
        // instead of application.properties.
        System.setProperty("spring.config.name", "example");
        try (ConfigurableApplicationContext context = SpringApplication.run(EbcAiExample.class)) {
            EbcAiService service = context.getBean(EbcAiService.class);
            String img = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(args[1])));
            System.out.println(switch (args[0]) {
                case "smoking" -> service.smokingDetect(img);
                // Optional trailing values go through arg, so a value left off reaches the service
                // as null rather than failing here.
                case "instrument" -> service.instrumentDetect(img, arg(args, 2), arg(args, 3), arg(args, 4));
                case "helmet" -> service.helmetDetect(img, arg(args, 2), arg(args, 3));
                // The clothes and head jobs parse their values directly, so each of them must be
                // given on the command line.
                case "clothes" -> service.workClothesDetect(img, Boolean.parseBoolean(args[2]),
                        Boolean.parseBoolean(args[3]), Float.parseFloat(args[4]));
                case "head" -> service.headDetect(img, Boolean.parseBoolean(args[2]), Float.parseFloat(args[3]));
                case "face" -> service.faceAiRecog(img);
                default -> throw new IllegalArgumentException("unknown job: " + args[0]);
            });
        }
    }

    private static String arg(String[] args, int index) {
        return args.length > index ? args[index] : null;
    }
}
