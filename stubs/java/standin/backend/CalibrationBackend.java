// Stand-in for the calibration backend: the server on 127.0.0.1:29998 that reads the module's packets and answers them.
package standin.backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A plain server speaking the packets of CalibCommProtocol: every value is framed as CalibCommProtocol frames it
 * (int: 4 then the int; double: 8 then the double; string: its length then one byte per character; arrays: their
 * count as a framed int, then the elements), a packet is its type as a framed int followed by its fields.
 * One client at a time. The reader thread only parses; every request is then handled on one worker thread, which
 * also runs the dual robot simulation, so the state needs no locking. Usage: CalibrationBackend DATA_FOLDER.
 */
public final class CalibrationBackend {
    static final int DEFAULT_PORT = 29998;

    /** Packet types the backend sends (the ones CalibrationClientSocket reads). */
    static final int ERROR_MESSAGE = 1;
    static final int WARNING_MESSAGE = 2;
    static final int STATUS_MESSAGE = 3;
    static final int ROBOT_PLACE_LIST = 1041;
    static final int KEY_PAIR_DATA = 1046;
    static final int KEY_MAP_PAIRS = 1047;
    static final int ROBOT_PAIR = 1049;
    static final int POPUP_MESSAGE = 1283;
    static final int DUAL_ROBOT_CALIBRATION = 1297;
    static final int DUAL_ROBOT_RESULTS = 1298;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final File dataFolder;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend worker");
        t.setDaemon(true);
        return t;
    });
    private final Object outLock = new Object();
    private final KeyPairStore store;
    private final DualRobotSimulation dual;
    private OutputStream out;

    CalibrationBackend(File dataFolder) {
        this.dataFolder = dataFolder;
        this.store = new KeyPairStore(new File(dataFolder, KeyPairStore.FILE_NAME));
        this.dual = new DualRobotSimulation(this, new File(dataFolder, DualRobotSimulation.FILE_NAME));
    }

    public static void main(String[] args) throws IOException {
        File dataFolder = new File(args.length > 0 ? args[0] : ".");
        if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
            log("cannot use data folder " + dataFolder);
            System.exit(2);
        }
        new CalibrationBackend(dataFolder).serve(Integer.getInteger("backend.port", DEFAULT_PORT));
    }

    static void log(String line) {
        System.out.println(LocalTime.now().format(TIME) + " calibrationBackend: " + line);
        System.out.flush();
    }

    void serve(int port) throws IOException {
        store.load();
        ServerSocket server = new ServerSocket();
        try {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 1);
        } catch (IOException e) {
            log("cannot listen on 127.0.0.1:" + port + " (" + e.getMessage() + "): another backend runs?");
            System.exit(1);
        }
        log("listening on 127.0.0.1:" + port + ", data folder " + dataFolder.getAbsolutePath());
        while (true) {
            try (Socket socket = server.accept()) {
                log("client connected from port " + socket.getPort());
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                synchronized (outLock) {
                    out = new BufferedOutputStream(socket.getOutputStream());
                }
                while (true) {
                    readRequest(in);
                }
            } catch (EOFException e) {
                log("client closed the connection");
            } catch (IOException e) {
                log("connection dropped: " + e.getMessage());
            } finally {
                synchronized (outLock) {
                    out = null;
                }
            }
        }
    }

    // ---------------------------------------------------------------- requests

    /** Reads one request and hands its handling to the worker (in the order read; quit (16) too). */
    private void readRequest(DataInputStream in) throws IOException {
        int type = readInt(in);
        switch (type) {
            case 16:
                onWorker(() -> {
                    log("16 quit: exiting");
                    System.exit(0);
                });
                break; // the connection stays open until the worker has answered what was read before and exits
            case 1025: {
                int checksum = readInt(in);
                String serial = readString(in);
                onWorker(() -> answerPlaces(checksum, serial));
                break;
            }
            case 1026:
            case 1027: {
                int checksum = readInt(in);
                String serial = readString(in);
                String place = readString(in);
                onWorker(() -> {
                    KeyPairStore.RobotId robot = new KeyPairStore.RobotId(checksum, serial);
                    if (type == 1026) {
                        store.addPlace(robot, place);
                        log("1026 add place '" + place + "' of robot " + robot);
                    } else {
                        int removed = store.removePlace(robot, place);
                        log("1027 remove place '" + place + "' of robot " + robot + " and its " + removed + " key pairs");
                    }
                });
                break;
            }
            case 1028:
            case 1029:
            case 1030: {
                KeyPairStore.KeyPair pair = new KeyPairStore.KeyPair();
                pair.robot1 = new KeyPairStore.RobotId(readInt(in), readString(in));
                pair.place1 = readString(in);
                pair.robot2 = new KeyPairStore.RobotId(readInt(in), readString(in));
                pair.place2 = readString(in);
                pair.q1 = readDoubleArray(in);
                if (type != 1030) {
                    pair.q2 = readDoubleArray(in);
                    pair.name = readString(in);
                    pair.ctp = readDoubleArray(in);
                }
                onWorker(() -> keyPairRequest(type, pair));
                break;
            }
            case 1031: {
                int checksum = readInt(in);
                String serial = readString(in);
                onWorker(() -> answerKeyMap(new KeyPairStore.RobotId(checksum, serial)));
                break;
            }
            case 1032:
                onWorker(this::save);
                break;
            case 1033:
                readCorrectProgramRequest(in);
                break;
            case 1281: {
                String host1 = readString(in);
                String host2 = readString(in);
                onWorker(() -> dual.setHostNames(host1, host2));
                break;
            }
            case 1282:
                onWorker(dual::stop);
                break;
            case 1283:
                onWorker(dual::startManual);
                break;
            case 1284: {
                int argument = readInt(in);
                onWorker(() -> dual.startAuto(argument));
                break;
            }
            case 1285: {
                int argument = readInt(in);
                onWorker(() -> dual.calculate(argument));
                break;
            }
            case 1286:
            case 1287:
                onWorker(() -> dual.apply(type));
                break;
            case 1288:
                onWorker(dual::autoConnect);
                break;
            case 1289:
                onWorker(dual::zeroHome);
                break;
            case 1290:
                onWorker(dual::disconnectRobots);
                break;
            case 1291: {
                int verificationType = readInt(in);
                onWorker(() -> dual.verify(verificationType));
                break;
            }
            case 1292: {
                int flags = readInt(in);
                onWorker(() -> dual.setFlags(flags));
                break;
            }
            case 1293:
                onWorker(dual::resetAndFlush);
                break;
            case 1294:
                onWorker(dual::saveToFile);
                break;
            case 1299: {
                int id = readInt(in);
                int answer = readInt(in);
                onWorker(() -> dual.popupAnswer(id, answer));
                break;
            }
            default: {
                // its length is unknown: drop what has arrived of it (the module writes a packet piece by piece)
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                int drained = 0;
                while (in.available() > 0) {
                    in.readByte();
                    drained++;
                }
                log(type + " unknown packet type: drained " + drained + " bytes");
                onWorker(() -> error("Unknown request " + type));
            }
        }
    }

    private void readCorrectProgramRequest(DataInputStream in) throws IOException {
        KeyPairStore.RobotId robot1 = new KeyPairStore.RobotId(readInt(in), readString(in));
        String place1 = readString(in);
        KeyPairStore.RobotId robot2 = new KeyPairStore.RobotId(readInt(in), readString(in));
        String place2 = readString(in);
        readKinematics(in);
        readKinematics(in);
        int count = readInt(in);
        double[][] configurations = new double[count][];
        for (int i = 0; i < count; i++) {
            configurations[i] = readDoubleArray(in);
        }
        onWorker(() -> {
            double[][] corrected = store.correct(robot1, place1, robot2, place2, configurations);
            int skipped = 0;
            for (double[] q : corrected) {
                skipped += Double.isNaN(q[0]) ? 1 : 0;
            }
            Packet p = new Packet(ROBOT_PAIR).i(robot1.checksum()).s(robot1.serial()).s(place1)
                    .i(robot2.checksum()).s(robot2.serial()).s(place2).i(count);
            for (double[] q : configurations) {
                p.da(q);
            }
            p.i(count);
            for (double[] q : corrected) {
                p.da(q);
            }
            send(p);
            log("1033 correct program " + robot1 + " '" + place1 + "' -> " + robot2 + " '" + place2 + "': "
                    + count + " configurations, " + (count - skipped) + " corrected, " + skipped + " undefined; answered 1049");
        });
    }

    /** The kinematics of CalibCommProtocol.sendKinematicsParamter: delta theta, d, alpha, a, joint checksums, merged. */
    private static void readKinematics(DataInputStream in) throws IOException {
        for (int i = 0; i < 4; i++) {
            readDoubleArray(in);
        }
        int joints = readInt(in);
        for (int i = 0; i < joints; i++) {
            readInt(in);
        }
        readInt(in);
    }

    private void answerPlaces(int checksum, String serial) {
        String[] places = store.places(new KeyPairStore.RobotId(checksum, serial));
        Packet p = new Packet(ROBOT_PLACE_LIST).i(checksum).s(serial).i(places.length);
        for (String place : places) {
            p.s(place);
        }
        send(p);
        log("1025 places of robot " + serial + "/" + checksum + ": " + Arrays.toString(places) + "; answered 1041");
    }

    private void keyPairRequest(int type, KeyPairStore.KeyPair pair) {
        String pairText = pair.robot1 + " '" + pair.place1 + "' -> " + pair.robot2 + " '" + pair.place2 + "' q1 "
                + Arrays.toString(pair.q1);
        if (type == 1028) {
            store.addPair(pair);
            log("1028 add key pair '" + pair.name + "' " + pairText + " (" + store.pairCount() + " stored)");
        } else if (type == 1029) {
            boolean removed = store.removePair(pair);
            log("1029 remove key pair " + pairText + (removed ? ": removed" : ": not stored") + " (" + store.pairCount() + " stored)");
        } else {
            KeyPairStore.KeyPair found = store.find(pair.robot1, pair.place1, pair.robot2, pair.place2, pair.q1);
            if (found == null) {
                log("1030 corresponding key of " + pairText + ": none stored, no answer");
                return;
            }
            Packet p = new Packet(KEY_PAIR_DATA).i(found.robot1.checksum()).s(found.robot1.serial()).s(found.place1)
                    .i(found.robot2.checksum()).s(found.robot2.serial()).s(found.place2)
                    .da(found.q1).da(found.q2).s(found.name).da(found.ctp)
                    .d(KeyPairStore.distance(found.q1, pair.q1));
            send(p);
            log("1030 corresponding key of " + pairText + ": q2 " + Arrays.toString(found.q2) + "; answered 1046");
        }
    }

    private void answerKeyMap(KeyPairStore.RobotId asking) {
        java.util.List<java.util.List<KeyPairStore.KeyPair>> groups = store.keyMap(asking);
        Packet p = new Packet(KEY_MAP_PAIRS).i(groups.size());
        int pairs = 0;
        for (java.util.List<KeyPairStore.KeyPair> group : groups) {
            KeyPairStore.KeyPair first = group.get(0);
            p.i(first.robot1.checksum()).s(first.robot1.serial()).s(first.place1)
                    .i(first.robot2.checksum()).s(first.robot2.serial()).s(first.place2).i(group.size());
            for (KeyPairStore.KeyPair pair : group) {
                p.da(pair.q1).da(pair.q2).s(pair.name).da(pair.ctp);
            }
            pairs += group.size();
        }
        send(p);
        log("1031 key map for robot " + asking + ": " + groups.size() + " robot pair/place groups, " + pairs
                + " key pairs; answered 1047");
    }

    private void save() {
        try {
            store.save();
            log("1032 save: " + store.pairCount() + " key pairs written to " + store.file());
        } catch (IOException e) {
            log("1032 save failed: " + e);
            error("Could not save the program correction data: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- sending

    void onWorker(Runnable task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                log("request failed: " + e);
                e.printStackTrace(System.out);
            }
        });
    }

    ScheduledFuture<?> every(long millis, Runnable task) {
        return worker.scheduleAtFixedRate(task, millis, millis, TimeUnit.MILLISECONDS);
    }

    ScheduledFuture<?> later(long millis, Runnable task) {
        return worker.schedule(task, millis, TimeUnit.MILLISECONDS);
    }

    /** Writes one whole packet; dropped (and logged) when no client is connected. */
    void send(Packet packet) {
        synchronized (outLock) {
            if (out == null) {
                log("no client connected: packet " + packet.type + " dropped");
                return;
            }
            try {
                out.write(packet.bytes.toByteArray());
                out.flush();
            } catch (IOException e) {
                log("could not send packet " + packet.type + ": " + e.getMessage());
            }
        }
    }

    void error(String text) {
        send(new Packet(ERROR_MESSAGE).s(text));
        log("  sent error: " + text);
    }

    void warning(String text) {
        send(new Packet(WARNING_MESSAGE).s(text));
        log("  sent warning: " + text);
    }

    void status(String text) {
        // CalibrationClientSocket reads a second string after the status text and discards it
        send(new Packet(STATUS_MESSAGE).s(text).s(""));
        log("  sent status: " + text);
    }

    // ---------------------------------------------------------------- framing

    static int readInt(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length != 4) {
            throw new IOException("expected a framed int (length 4), got length " + length);
        }
        return in.readInt();
    }

    static double readDouble(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length != 8) {
            throw new IOException("expected a framed double (length 8), got length " + length);
        }
        return in.readDouble();
    }

    static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > 1_000_000) {
            throw new IOException("bad string length " + length);
        }
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append((char) in.readUnsignedByte());
        }
        return text.toString();
    }

    static double[] readDoubleArray(DataInputStream in) throws IOException {
        int count = readInt(in);
        if (count < 0 || count > 1_000_000) {
            throw new IOException("bad array length " + count);
        }
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = readDouble(in);
        }
        return values;
    }

    /** One outgoing packet, framed as CalibrationClientSocket reads it. */
    static final class Packet {
        final int type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream data = new DataOutputStream(bytes);

        Packet(int type) {
            this.type = type;
            i(type);
        }

        Packet i(int value) {
            try {
                data.writeInt(4);
                data.writeInt(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Packet d(double value) {
            try {
                data.writeInt(8);
                data.writeDouble(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        /**
         * The client turns each byte into a character with Character.toChars(readByte()), which fails for bytes
         * of 0x80 and above and then loses its place in the stream: such characters go out as '?'.
         */
        Packet s(String text) {
            try {
                data.writeInt(text.length());
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    data.writeByte(c < 0x80 ? c : '?');
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Packet da(double[] values) {
            i(values.length);
            for (double value : values) {
                d(value);
            }
            return this;
        }
    }
}
