CREATE TABLE IF NOT EXISTS printers (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login VARCHAR(255),
    password VARCHAR(255),
    macAddress VARCHAR(64),
    vendor INT NOT NULL,
    name VARCHAR(255),
    sn VARCHAR(255) NOT NULL,
    ip BIGINT,
    `9100` BOOLEAN,
    `515` BOOLEAN,
    `631` BOOLEAN,
    snmp BOOLEAN,
    communityname VARCHAR(255),
    date_born DATETIME,
    date_last DATETIME,
    state INT,
    deleted TINYINT,
    printTech VARCHAR(255),
    format VARCHAR(255),
    color VARCHAR(255),
    counter VARCHAR(255),
    device_port VARCHAR(255),
    protocol VARCHAR(255),
    date_format VARCHAR(255),
    job_collector_flag BOOLEAN
);

CREATE TABLE IF NOT EXISTS alertLog (
    id INT AUTO_INCREMENT PRIMARY KEY,
    devId BIGINT NOT NULL,
    hrDeviceIndex BIGINT,
    prtAlertIndex VARCHAR(255),
    prtAlertSeverityLevel VARCHAR(255),
    prtAlertTrainingLevel VARCHAR(255),
    prtAlertGroup VARCHAR(255),
    prtAlertGroupIndex VARCHAR(255),
    prtAlertLocation VARCHAR(255),
    prtAlertCode VARCHAR(255),
    prtAlertDescription VARCHAR(1024),
    prtAlertTime BIGINT,
    life BIGINT,
    alertEnd DATETIME NULL,
    TimeInsert DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS properties (
    parameter VARCHAR(255) PRIMARY KEY,
    prop_value VARCHAR(1024)
);
